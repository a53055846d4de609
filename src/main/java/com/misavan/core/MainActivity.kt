/*
 * Hosts the Flutter UI and wires three channels. platform covers OAuth, shared user lookup,
 * pending deep links and the settings screen. card passes wallet calls to tapAndPayHandler, and
 * wise only sends results to Dart. The wise login spans lifecycle callbacks. handleOAuth opens a
 * custom tab and sets waitingForWise. A redirect intent with the wise scheme clears the flag and
 * reports success. If onResume finds the flag still set, an error is reported instead. Other view
 * intents wait in pendingUri until Dart fetches them once.
 */
package com.misavan.core

import android.content.ContentProviderClient
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.browser.customtabs.CustomTabsIntent

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingStore

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity: FlutterFragmentActivity() {
    /**
     * Built at the end of configureFlutterEngine, after the card channel handler is already
     * registered.
     */
    private lateinit var tapAndPayHandler: GooglePayWalletHandler
    private lateinit var cardChannel: MethodChannel
    private lateinit var wiseChannel: MethodChannel
    private lateinit var platformChannel: MethodChannel

    /**
     * Holds the URI of the latest view intent. A newer one overwrites it, and it is cleared once
     * Dart reads it.
     */
    private var pendingUri: String? = null
    private var waitingForWise = false

    /**
     * Runs on GlobalScope, so the clear is not cancelled with the activity and can finish after
     * pause or destroy.
     */
    private fun clearFirebaseMessageStore() {
        GlobalScope.launch {
            FlutterFirebaseMessagingStore.getInstance().clearStore()
        }
    }

    /**
     * Replies with the json column of the first row from the partner's userprovider. It replies
     * with an empty string when there is no provider or no row.
     */
    private fun getSharedUser(result: Result) {
        var contentProviderClient : ContentProviderClient? = null
        var cursor : Cursor? = null
        try {
            var data = ""
            val uri = Uri.parse("content://${getString(R.string.partner_app_id)}.userprovider")
            contentProviderClient = contentResolver.acquireContentProviderClient(uri)

            contentProviderClient?.let {
                cursor = it.query(uri, null, null, null, null)
            }

            cursor?.let {
                if(it.count > 0) {
                    it.moveToNext()
                    data = it.getString(it.getColumnIndex("json"))
                }
            }

            result.success(data)
        } catch (e: Exception) {
            result.error("Exception encountered while getting shared user", "getSharedUser", e)
        } finally {
            cursor?.close()
            // close is only available from API 24; earlier versions use release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentProviderClient?.close()
            } else {
                contentProviderClient?.release()
            }
        }
    }

    private fun handleOAuth(call: MethodCall, result: Result) {
        val url: String? = call.argument<String>("url")
        val customTabsIntent = CustomTabsIntent.Builder().build()
        // NO_HISTORY keeps the tab out of the back stack once the user leaves it, so returning
        // lands back here.
        customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        customTabsIntent.launchUrl(this, Uri.parse(url))

        waitingForWise = true
        // The reply only confirms the launch. The login outcome arrives later through the wise
        // channel.
        result.success(true)
    }

    private fun handleCardCall(activity: MainActivity, call: MethodCall, result: Result) {
        when (call.method) {
            "canAddToWallet" -> activity.tapAndPayHandler.fetchTokenStatus(call.arguments as? String, result)
            "addCardToWallet" -> activity.tapAndPayHandler.initializeWallet(call.argument("description"))
            else -> result.notImplemented()
        }
    }

    private fun handlePlatformCall(activity: MainActivity, call: MethodCall, result: Result) {
        when (call.method) {
            "handleOAuth" -> activity.handleOAuth(call, result)
            "getSharedUser" -> activity.getSharedUser(result)
            "getSharedUri" -> {
                // Reading clears the value, so each deep link reaches Dart at most once; with none
                // pending the reply is null.
                result.success(activity.pendingUri)
                activity.pendingUri = null
            }

            "openSettings" -> {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Points the settings screen at this app's own details page. The reply is sent
                // without waiting for the user.
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    private fun handleIntent(intent: Intent) {
        // The wise redirect is checked first, so it is never stored as a pending URI even if its
        // action is view.
        if(intent.data?.scheme == getString(R.string.wise_redirect_scheme)) {
            // Clearing the flag before onResume runs keeps a successful return from also being
            // reported as an error.
            waitingForWise = false
            wiseChannel.invokeMethod("wiseLoginSuccess", intent.data?.toString())
        } else if(Intent.ACTION_VIEW == intent.action) {
            // Intents that are neither the redirect nor a view action are ignored.
            pendingUri = intent.data?.toString()
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        platformChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.misavan.core/platform")
        // The lambdas pass this explicitly, and the handlers then reach fields through that
        // activity reference.
        platformChannel.setMethodCallHandler { call, result -> handlePlatformCall(this, call, result) }

        cardChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.misavan.core/card")
        cardChannel.setMethodCallHandler { call, result -> handleCardCall(this, call, result) }
        
        wiseChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.misavan.core/wise")

        // Must follow creation of wiseChannel, because a launch intent carrying the redirect
        // scheme invokes it.
        handleIntent(intent)

        tapAndPayHandler = GooglePayWalletHandler(this, cardChannel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Codes 1 and 2 go to the handler's result callbacks; any other code is ignored here.
        when (requestCode) {
            1 -> tapAndPayHandler.onCreateWalletResult(resultCode, data)
            2 -> tapAndPayHandler.onPushTokenizeResult(resultCode, data)
        }
    }

    override fun onDestroy() {
        clearFirebaseMessageStore()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents that arrive while the activity is alive get the same treatment as the launch
        // intent.
        handleIntent(intent)
    }

    override fun onPause() {
        clearFirebaseMessageStore()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A set flag here means no redirect intent arrived since the custom tab opened. The error
        // is sent with code 1, and the flag is reset so it fires once.
        if(waitingForWise) {
            waitingForWise = false
            wiseChannel.invokeMethod("wiseLoginError", 1)
        }
    }
}
