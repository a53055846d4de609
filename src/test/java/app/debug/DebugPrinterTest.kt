/*
 * Checks logValue against the "DebugMode" log tag. While the tag isn't loggable, the value is
 * never turned into text and nothing is logged. Once ShadowLog makes the tag loggable at DEBUG, a
 * value is logged at DEBUG under the calling class's name, and null logs nothing.
 */
package app.debug

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DebugPrinterTest {
    @Test
    fun logValueLeavesValueAloneWhileDebugModeIsOff() {
        var printed = false
        // toString sets printed, so the assertion shows the value was never turned into text.
        val value = object { override fun toString() = "secret".also { printed = true } }
        logValue(value)
        assertFalse(printed)
        assertTrue(ShadowLog.getLogsForTag("DebugPrinterTest").isEmpty())
    }

    @Test
    fun logValueLogsUnderCallerClassWhileDebugModeIsOn() {
        ShadowLog.setLoggable("DebugMode", Log.DEBUG)
        logValue("amount 12.50")
        logValue(null)
        val logs = ShadowLog.getLogsForTag("DebugPrinterTest")
        // Only one entry, because the null call above added none.
        assertEquals(1, logs.size)
        assertEquals(Log.DEBUG, logs[0].type)
        assertEquals("amount 12.50", logs[0].msg)
    }
}
