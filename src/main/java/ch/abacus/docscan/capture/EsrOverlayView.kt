/*
 * Draws a half-transparent mask over the camera preview with a bordered, see-through bar near the
 * bottom edge. It exposes the see-through part as clearRect so the activity can crop frames to it.
 * Sizes are dp values times the display density. In init, width and height are still zero, so both
 * rectangles are recomputed in onLayout whenever the bounds change.
 */
package ch.abacus.docscan.capture

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import androidx.core.content.ContextCompat
import scan.payment.reader.R
import scan.payment.shared.data.model.Dimension

class EsrOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val density: Float
    private val backgroundPaint: Paint
    private val borderPaint: Paint
    private val clearPaint: Paint
    private val boxHeight: Int
    private val bottomMargin: Int
    private val sideMargin: Int
    private val inset: Int
    /**
     * The bordered outer box; clearRect is this box shrunk by inset on every side.
     */
    private var scanRect: Rect
    /**
     * Read by CameraActivity to crop frames, in this view's pixel coordinates.
     */
    var clearRect: Rect

    var scale = Dimension(1, 1)
    var rotation = Surface.ROTATION_0

    init {
        val res = context.resources
        density = res.displayMetrics.density
        backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.viewfinder_mask)
            alpha = 128
        }
        borderPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(context, R.color.white)
            strokeCap = Paint.Cap.BUTT
            strokeWidth = density
            pathEffect = CornerPathEffect(4 * 2f)
        }
        clearPaint = Paint().apply {
            style = Paint.Style.FILL
            pathEffect = CornerPathEffect(4f)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        // At density 3 this gives a box 168 pixels high, a bottom margin of 120, side margins of
        // 96 and an inset of 12.
        boxHeight = (density * 56.0).toInt()
        bottomMargin = (40 * density).toInt()
        sideMargin = (32 * density).toInt()
        inset = (4 * density).toInt()
        scanRect = Rect(
            sideMargin, height - boxHeight - bottomMargin,
            width - 2 * sideMargin, height - bottomMargin
        )
        clearRect = Rect(
            sideMargin + inset, height - boxHeight - bottomMargin + inset,
            width - sideMargin - inset, height - bottomMargin - inset
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draws the dark background, whole side bars
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

        // Draws a hole in the background for the characters to be clearly visible, center bar
        canvas.drawRect(clearRect, clearPaint)

        canvas.drawRect(scanRect, borderPaint)
    }

    /**
     * Example for a 1080x1920 view at density 3: scanRect becomes (96, 1632, 984, 1800) and
     * clearRect becomes (108, 1644, 972, 1788).
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed) {
            scanRect.left = sideMargin
            scanRect.top = height - boxHeight - bottomMargin
            scanRect.right = width - sideMargin
            scanRect.bottom = height - bottomMargin
            clearRect.apply {
                this.left = scanRect.left + inset
                this.top = scanRect.top + inset
                this.right = scanRect.right - inset
                this.bottom = scanRect.bottom - inset
            }
        }
    }
}
