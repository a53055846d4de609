/*
 * Checks "scan" on "swiss_payment_scanner". Each call starts CameraActivity for a result with
 * request code 777, and the activity result decides the answer: BARCODE_DATA gives type qr,
 * ESR_DATA gives type esr, and an OK result with neither gives the error UNKNOWN_RESULT_TYPE.
 * Another request code is left unclaimed and the call stays open; a cancel, or OK with no intent,
 * answers null.
 */
package app.scanner

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import ch.abacus.docscan.capture.CameraActivity
import com.misavan.core.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerPluginTest {
    private val app = App()

    @Test
    fun scanAnswersWithScannedData() {
        val main = shadowOf(app.activity)
        for ((extra, type) in listOf("BARCODE_DATA" to "qr", "ESR_DATA" to "esr")) {
            val reply = app.call("swiss_payment_scanner", "scan")
            // Taking the started activity removes it, so each pass of the loop sees only its own
            // start.
            val started = main.nextStartedActivityForResult
            assertEquals(CameraActivity::class.java.name, started.intent.component!!.className)
            assertEquals(777, started.requestCode)
            main.callOnActivityResult(777, RESULT_OK, Intent().putExtra(extra, "D"))
            assertEquals(mapOf("data" to "D", "type" to type), reply.value)
        }
        val reply = app.call("swiss_payment_scanner", "scan")
        main.callOnActivityResult(777, RESULT_OK, Intent())
        assertEquals("UNKNOWN_RESULT_TYPE", reply.error)
    }

    @Test
    fun otherCodesLeaveCallPendingAndCancelAnswersNull() {
        val plugins = app.activity.flutterEngine.plugins
        val esr = Intent().putExtra("ESR_DATA", "E")
        val reply = app.call("swiss_payment_scanner", "scan")
        // false means no plug-in took code 778, so the call is still waiting.
        assertFalse(plugins.onActivityResult(778, RESULT_OK, esr))
        assertFalse(reply.answered)
        // With both extras present, BARCODE_DATA wins: the answer is "Q" as qr, not "E".
        assertTrue(plugins.onActivityResult(777, RESULT_OK, esr.putExtra("BARCODE_DATA", "Q")))
        assertEquals(mapOf("data" to "Q", "type" to "qr"), reply.value)
        // A cancel carrying ESR data and an OK with no intent are both claimed and both answer
        // null.
        for ((code, data) in listOf(RESULT_CANCELED to esr, RESULT_OK to null)) {
            val cancelled = app.call("swiss_payment_scanner", "scan")
            assertTrue(plugins.onActivityResult(777, code, data))
            assertTrue(cancelled.answered)
            assertEquals(null, cancelled.value)
        }
    }
}
