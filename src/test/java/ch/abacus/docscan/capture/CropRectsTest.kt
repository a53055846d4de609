/*
 * Checks CropRects.cropRect on a 1000x800 bitmap filling a 500x500 view, scaled by 0.625 with 62.5
 * px cut off each side.
 */
package ch.abacus.docscan.capture

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CropRectsTest {
    @Test
    fun mapsViewRectOntoBitmap() {
        val bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        val view = Size(500, 500)
        // x 50 maps to (50+62.5)/0.625 = 180, and y 100 to 100/0.625 = 160.
        assertEquals(Rect(180, 160, 820, 320), CropRects.cropRect(bitmap, view, Rect(50, 100, 450, 200)))
        // The right edge comes to 1060 and is clipped to 1000; a rectangle wholly past the edge
        // gives null.
        assertEquals(Rect(884, 0, 1000, 800), CropRects.cropRect(bitmap, view, Rect(490, 0, 600, 500)))
        assertNull(CropRects.cropRect(bitmap, view, Rect(600, 0, 700, 500)))
    }
}
