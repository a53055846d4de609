package com.misavan.core

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * JUnit 4 builds a new test instance for each test, so each test starts its own App.
     */
    private val app = App()
    private val card = mapOf("opaquePaymentCard" to "opc", "lastDigits" to "1234", "userName" to "Ann")

    private fun canAdd(token: String) = app.call("com.misavan.core/card", "canAddToWallet", token).value
    private fun addCard() = app.call("com.misavan.core/card", "addCardToWallet", mapOf("description" to "Card"))
    /**
     * Pops the next activity started for a result; its request code shows which wallet step is
     * waiting.
     */
    private fun nextRequest() = shadowOf(app.activity).nextStartedActivityForResult
    /**
     * The activity passes the result on to the plug-ins' result listeners. The idle lets the
     * posted follow-up work run.
     */
    private fun result(request: Int, code: Int, data: Intent? = null) {
        shadowOf(app.activity).callOnActivityResult(request, code, data)
        idle()
    }

    @Test
    fun tokenStatusWithoutWalletAllowsAdding() {
        assertEquals(true, canAdd("t1"))
    }

    @Test
    fun addCardCreatesWalletThenPushTokenizes() {
        app.answers["pushTokenizeRequest"] = { it.success(card) }
        addCard()
        // No wallet exists yet, so request 1 is the wallet creation screen.
        assertEquals(1, nextRequest().requestCode)
        result(1, Activity.RESULT_OK)
        val ids = app.heard.single { it.first == "pushTokenizeRequest" }.second as Map<*, *>
        assertTrue(ids["walletId"] is String && ids["deviceId"] is String)
        val push = nextRequest()
        assertEquals(2, push.requestCode)
        val token = push.intent.getStringExtra("extra_issuer_token_id")!!
        result(2, Activity.RESULT_OK, Intent().putExtra("extra_issuer_token_id", token))
        assertEquals("walletSdkSuccess" to token, app.heard.last())
        assertTrue(app.heard.any { it.first == "walletSdkDataChanged" })
        // The stored token is active, so it can't be added again, while an unknown token can.
        assertEquals(false, canAdd(token))
        assertEquals(true, canAdd("unknown"))
    }

    @Test
    fun cardDataFailuresBecomeErrorCodes() {
        addCard()
        // Expected mapping of the cases below: a non-map success gives 997 and notImplemented
        // gives 998. The error code 15005 passes through unchanged, while the unrecognised code
        // oops becomes 999.
        for ((answer, code) in listOf<Pair<(MethodChannel.Result) -> Unit, String>>(
            { r: MethodChannel.Result -> r.success("no map") } to "997",
            { r: MethodChannel.Result -> r.notImplemented() } to "998",
            { r: MethodChannel.Result -> r.error("15005", null, null) } to "15005",
            { r: MethodChannel.Result -> r.error("oops", null, null) } to "999",
        )) {
            app.answers["pushTokenizeRequest"] = answer
            addCard()
            assertEquals("walletSdkError" to mapOf("code" to code), app.heard.last())
        }
    }

    @Test
    fun cancelledWalletCreationIsAnErrorAndCancelledPushIsSilent() {
        addCard()
        assertEquals(1, nextRequest().requestCode)
        // Cancelling wallet creation reports walletSdkError with code 0.
        result(1, Activity.RESULT_CANCELED)
        assertEquals("walletSdkError" to mapOf("code" to "0"), app.heard.last())
        app.answers["pushTokenizeRequest"] = { it.success(card) }
        addCard()
        // The wallet id was already stored when creation started, so the next attempt skips to
        // push tokenizing (request 2).
        assertEquals(2, nextRequest().requestCode)
        val before = app.heard.size
        // Cancelling push tokenizing sends nothing to Dart, so app.heard keeps its size.
        result(2, Activity.RESULT_CANCELED)
        assertEquals(before, app.heard.size)
    }
}
