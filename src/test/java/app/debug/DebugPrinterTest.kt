package app.debug

import app.config.DebugMode
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugPrinterTest {
    @Test
    fun logValueLeavesValueAloneWithoutDebugger() {
        var printed = false
        val value = object { override fun toString() = "secret".also { printed = true } }
        assertFalse(DebugMode.isEnabled())
        logValue(value)
        logValue(null)
        assertFalse(printed)
    }
}
