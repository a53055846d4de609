/*
 * An integer width and height pair, compared by value.
 */
package scan.payment.shared.data.model

data class Dimension(val width: Int, val height: Int)
