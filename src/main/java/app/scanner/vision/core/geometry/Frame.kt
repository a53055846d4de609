package app.scanner.vision.core.geometry

import scan.payment.shared.data.model.Dimension
import scan.payment.shared.data.model.Point

/**
 * A rectangle in image pixels: its top-left corner and its size.
 */
data class Frame(val point: Point, val size: Dimension) {
    companion object {
        fun empty() = Frame(Point(0, 0), Dimension(0, 0))
    }
}
