/*
 * Walks the digits through a fixed table, feeding each table value into the next step, and returns
 * (10 - last value) % 10. An empty string gives 0, and a non-digit character gives -1.
 */
package app.selmeza

internal object CheckDigitCalculator {
    fun computeCheckDigit(numberString: String): Int {

        val calcTabelle = listOf(0, 9, 4, 6, 8, 2, 7, 1, 3, 5)
        var digit = 0

        return try {
            for (i in numberString.indices) {
                val zahl = numberString[i].toString().toInt()
                val pos: Int = (digit + zahl) % 10
                digit = calcTabelle[pos]

            }

            (10 - digit) % 10

        } catch (e: Exception) {
            -1
        }
    }

}
