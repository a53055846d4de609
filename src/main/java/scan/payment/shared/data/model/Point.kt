/*
 * An integer x and y pair, compared by value.
 */
package scan.payment.shared.data.model

data class Point(val x: Int, val y: Int)
