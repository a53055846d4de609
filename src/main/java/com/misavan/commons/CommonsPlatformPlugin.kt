/*
 * Lets Dart code read string resources chosen at build time, check and open view intents, and swap
 * key/value strings with a partner app. Attaching to the engine stores the application context and
 * registers the channel handler. This has to happen first, because every branch reads the lateinit
 * context. Writes go to a private preferences file. Reads query a content provider whose authority
 * is built from the partner_app_id resource, and they pass the key as the selection, which is the
 * form SharedDataProvider answers from that same file.
 */
package com.misavan.commons

import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build

import androidx.annotation.NonNull

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class CommonsPlatformPlugin : FlutterPlugin, MethodCallHandler {

  /**
   * Dart must open a channel with exactly this name for its calls to arrive here.
   */
  private val channelName = "com.misavan.commons/platform"
  private lateinit var channel: MethodChannel
  /**
   * Set only in setupChannel, so a method that runs before attach throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var appContext: Context

  /**
   * Replies with the partner's value for type. It replies with an empty string when the provider
   * is absent, the cursor is null or it has no rows. Any exception becomes a loadSharedDataFailed
   * error instead.
   */
  private fun loadSharedData(type: String, result: Result) {
    var contentProviderClient : ContentProviderClient? = null
    var cursor : Cursor? = null
    try {
      var data = ""
      // If partner_app_id is missing, the string template puts the text null into the authority.
      val uri = Uri.parse("content://${getStringResourceByName("partner_app_id")}.shared_data_provider")
      // This returns null when no provider matches. Both let blocks are then skipped and data
      // stays empty.
      contentProviderClient = appContext.contentResolver.acquireContentProviderClient(uri)

      contentProviderClient?.let {
        // The key goes in as the selection. SharedDataProvider uses it as both the preference key
        // and the column name, so the column read below has the same name.
        cursor = it.query(uri, null, type, null, null)
      }

      cursor?.let {
        if(it.count > 0) {
          // Only the first row is read.
          it.moveToNext()
          data = it.getString(it.getColumnIndex(type))
        }
      }

      result.success(data)
    } catch (e: Exception) {
      result.error("loadSharedDataFailed", "Exception encountered while loading shared data", e)
    } finally {
      cursor?.close()
      // ContentProviderClient.close exists only from API 24 (N). Older versions free the client
      // with release.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        contentProviderClient?.close()
      } else {
        contentProviderClient?.release()
      }
    }
  }

  private fun setupChannel(context: Context, messenger: BinaryMessenger) {
    appContext = context
    channel = MethodChannel(messenger, channelName)
    channel.setMethodCallHandler(this)
  }

  /**
   * The reply is the boolean from commit, which writes synchronously and reports whether the write
   * reached storage. A null data removes the key.
   */
  private fun shareData(type: String?, data: String?, result: Result) {
    try {
      // This is the same file that SharedDataProvider reads, so values saved here are what it
      // serves.
      val sharedPrefs = appContext.getSharedPreferences("com.misavan.shared.data", Context.MODE_PRIVATE)
      val saved = sharedPrefs.edit().putString(type, data).commit()

      result.success(saved)
    } catch(e: Exception) {
      result.error("shareDataFailed", "Exception encountered while sharing data", e)
    }
  }

  /**
   * getIdentifier returns 0 when no string with that name exists in this package. That becomes
   * null, so Dart receives null for each missing build value.
   */
  private fun getStringResourceByName(name: String): String? {
    val resources = appContext.resources
    val resId = resources.getIdentifier(name, "string", appContext.packageName)
    return if(resId != 0) appContext.getString(resId) else null
  }

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    setupChannel(flutterPluginBinding.applicationContext, flutterPluginBinding.binaryMessenger)
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the channel and context fields keep their values.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "getEnvironment" -> result.success(mapOf(
              "envName" to getStringResourceByName("env_name"),
              "baseUrl" to getStringResourceByName("base_url"),
              "apiKey" to getStringResourceByName("api_key"),
              "logLevel" to getStringResourceByName("log_level"),
              "prodMode" to getStringResourceByName("prod_mode"),
              "appId" to appContext.packageName,
              "dynamicUrl" to getStringResourceByName("dynamic_url"),
              "partnerAppId" to getStringResourceByName("partner_app_id"),
              "qrBillScheme" to getStringResourceByName("qr_bill_scheme"),
              "yapayScheme" to getStringResourceByName("yapay_scheme"),
              "wiseRedirectUri" to getStringResourceByName("wise_redirect_uri"),
              "wiseLoginUrl" to getStringResourceByName("wise_login_url")
      ))

      "canLaunch" -> {
        // The argument is expected to be the URI text. A null argument becomes the string null.
        val uri = Uri.parse(call.arguments.toString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // This is true when at least one installed activity can handle a view of this URI.
        result.success(intent.resolveActivity(appContext.packageManager) != null)
      }

      "launch" -> {
        val uri = Uri.parse(call.arguments.toString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The start comes from the application context rather than an activity, so Android
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if(uri.scheme == getStringResourceByName("partner_app_id")) intent.setPackage(getStringResourceByName("partner_app_id"))

        // If no activity matches, this throws before success is sent.
        appContext.startActivity(intent)
        result.success(true)
      }

      "shareData" -> {
        // Both values come from a map argument. A missing key gives null.
        val type = call.argument<String>("type")
        val data = call.argument<String>("data")
        shareData(type, data, result)
      }

      "loadData" -> {
        // The argument is the key itself, passed as plain text.
        loadSharedData(call.arguments.toString(), result)
      }

      else -> result.notImplemented()
    }
  }
}
