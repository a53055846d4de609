/*
 * Lays out an EsrOverlayView at 1080x1920 on an xxhdpi screen and checks the clear rectangle it
 * computes during layout.
 */
package ch.abacus.docscan.capture

import android.graphics.Rect
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class EsrOverlayViewTest {
    @Test
    @Config(qualifiers = "xxhdpi")
    fun clearStripAfterLayout() {
        val view = EsrOverlayView(RuntimeEnvironment.getApplication())
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        // clearRect is read only after layout: left 96+12 = 108, bottom 1920-120-12 = 1788.
        view.layout(0, 0, 1080, 1920)
        // strip: 96 px from the sides, 168 tall, 120 above the bottom; clear area 12 px inside
        assertEquals(Rect(108, 1644, 972, 1788), view.clearRect)
    }
}
