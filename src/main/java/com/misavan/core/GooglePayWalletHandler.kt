/*
 * Bridges a Flutter method channel to the TapAndPay issuer API for pushing a card into the wallet
 * and querying token state. initializeWallet stores the display name and looks up the active
 * wallet. If no wallet exists it launches wallet creation; otherwise it fetches the stable
 * hardware id and asks Flutter, via pushTokenizeRequest, for the card data that tokenizeCard sends
 * on. Activity outcomes come back only through onCreateWalletResult and onPushTokenizeResult,
 * which the owning activity must call, and each failure is reported as a walletSdkError event
 * carrying the code as a string.
 */
package com.misavan.core

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenStatus
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.google.android.gms.tasks.Task
import io.flutter.plugin.common.MethodChannel

class GooglePayWalletHandler(
    private val activity: Activity,
    private val flutterChannel: MethodChannel,
) {
    /**
     * The listener is registered once, at construction, and forwards every wallet data change to
     * Flutter without arguments.
     */
    private val walletClient = TapAndPay.getClient(activity).also {
        it.registerDataChangedListener { notifyWalletDataChanged() }
    }
    /**
     * Holds the description between initializeWallet and tokenizeCard, and feeds the rerun of
     * initialization after wallet creation.
     */
    private var displayName: String = ""

    private fun notifyWalletDataChanged() {
        flutterChannel.invokeMethod("walletSdkDataChanged", null)
    }

    fun forwardError(code: Int) {
        sendError(code)
    }

    fun forwardCardData(map: Map<*, *>) {
        tokenizeCard(map)
    }

    /**
     * Receives the activeWalletId task, whose successful result is the wallet id.
     */
    private fun onWalletReady(walletTask: Task<*>) {
        // Status code 15002: no wallet yet, so one is created first
        when {
            // Both tasks are passed on so that onTokenizeIdsReady can read the wallet id and the
            // hardware id together.
            walletTask.isSuccessful -> walletClient.stableHardwareId
                .addOnCompleteListener { task -> onTokenizeIdsReady(walletTask, task) }
            (walletTask.exception as ApiException?)?.statusCode == 15002 -> walletClient.createWallet(activity, 1)
            else -> sendError((walletTask.exception as ApiException?)?.statusCode ?: 999)
        }
    }

    private fun onTokenizeIdsReady(walletTask: Task<*>, task: Task<*>) {
        if (task.isSuccessful) {
            val walletId: String = walletTask.result as String
            requestPushTokenize(walletId, task.result as String)
        } else {
            sendError((task.exception as ApiException?)?.statusCode ?: 999)
        }
    }

    /**
     * Answers the Flutter call exactly once: true only when tokenState equals 1, and false plus an
     * error event for other failures, with 999 when the failure is not an ApiException.
     */
    private fun onTokenStatusResult(result: MethodChannel.Result, task: Task<*>) {
        val provision = if (task.isSuccessful) {
            val tokenStatus = (task.result as TokenStatus?)?.tokenState
            tokenStatus != null && 1 == tokenStatus
        } else {
            // Status codes 15002, 15003 and 15004 are still answered with true
            val statusCode = (task.exception as ApiException?)?.statusCode
            if (statusCode != 15002 && statusCode != 15003 && statusCode != 15004) {
                result.success(false)
                sendError(statusCode ?: 999)
                return
            }
            true
        }

        result.success(provision)
    }

    private fun sendError(code: Int) {
        flutterChannel.invokeMethod("walletSdkError", mapOf("code" to code.toString()))
    }

    private fun tokenizeCard(map: Map<*, *>) {
        // Build the push-tokenize request from the card data sent by Flutter
        val address = UserAddress.newBuilder().apply {
            setName(map["userName"] as? String)
            setAddress1(map["userAddress1"] as? String)
            setAddress2(map["userAddress2"] as? String)
            setLocality(map["userCity"] as? String)
            setAdministrativeArea(map["userState"] as? String)
            setCountryCode(map["userCountry"] as? String)
            setPostalCode(map["userPostalCode"] as? String)
            setPhoneNumber(map["userPhone"] as? String)
        }.build()

        // A missing or non-string card value becomes null rather than an empty array.
        val opaquePaymentCard = (map["opaquePaymentCard"] as? String)?.toByteArray()
        val request = PushTokenizeRequest.Builder().apply {
            setOpaquePaymentCard(opaquePaymentCard)
            setNetwork(4)
            setTokenServiceProvider(4)
            // The description stored by initializeWallet, not the deviceId sent to Flutter in
            // requestPushTokenize.
            setDisplayName(displayName)
            setLastDigits(map["lastDigits"] as? String)
            setUserAddress(address)
        }.build()

        // Request code 2 ties this launch to onPushTokenizeResult.
        walletClient.pushTokenize(activity, request, 2)
    }

    /**
     * deviceIdValue is the stable hardware id.
     */
    private fun requestPushTokenize(walletId: String, deviceIdValue: String) {
        flutterChannel.invokeMethod(
            "pushTokenizeRequest",
            mapOf(
                "walletId" to walletId,
                "deviceId" to deviceIdValue
            ),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    // A reply that is not a map is reported as 997.
                    if (result is Map<*, *>) {
                        forwardCardData(result)
                    } else {
                        forwardError(997)
                    }
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                    // An error code that is not numeric becomes 999.
                    forwardError(errorCode?.toIntOrNull() ?: 999)
                }

                override fun notImplemented() {
                    forwardError(998)
                }
            }
        )
    }

    /**
     * Must be called before the other flows; a null description is stored as an empty name.
     */
    fun initializeWallet(description: String?) {
        displayName = description ?: ""
        walletClient.activeWalletId.addOnCompleteListener { this.onWalletReady(it) }
    }

    fun fetchTokenStatus(tokenId: String?, result: MethodChannel.Result) {
        walletClient.getTokenStatus(4, tokenId)
            .addOnCompleteListener { task -> onTokenStatusResult(result, task) }
    }

    /**
     * On success this reruns initialization with the stored name, which now finds the wallet and
     * continues to tokenization.
     */
    fun onCreateWalletResult(resultCode: Int, intent: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            initializeWallet(displayName)
        } else {
            // The raw result code, including a cancel, is sent as the error code.
            sendError(resultCode)
        }
    }

    fun onPushTokenizeResult(resultCode: Int, intent: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            val tokenId = intent!!.getStringExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID)
            flutterChannel.invokeMethod("walletSdkSuccess", tokenId)
        } else if (resultCode != Activity.RESULT_CANCELED) {
            sendError(resultCode)
        }
    }
}
