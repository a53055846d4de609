/*
 * Tests parse on ESR coding lines. The first group holds a two-digit type code, ten amount digits
 * and a check digit: the type code picks debit or credit and CHF or EUR, and the amount digits
 * become a decimal string. A bad check digit in any group, a missing delimiter or unreadable input
 * gives null, never an exception.
 */
package app.selmeza

import app.payment.model.EsrData.TransactionType.credit
import app.payment.model.EsrData.TransactionType.debit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EsrParserTest {
    @Test
    fun parsesCodingLine() {
        // "01" is debit in CHF, "0000394975" becomes 3949.75 and "3" is its check digit. The
        // 27-digit reference ends at "+", and the beneficiary is 010001628.
        val esr = parse("0100003949753>210000000003139471430009017+ 010001628>")!!
        assertEquals(debit, esr.transactionType)
        assertEquals("CHF", esr.currency)
        assertEquals("3949.75", esr.amount)
        assertEquals("210000000003139471430009017", esr.reference)
        assertEquals("010001628", esr.beneficiary)
        // code keeps every delimiter and drops only the space.
        assertEquals("0100003949753>210000000003139471430009017+010001628>", esr.code)
    }

    @Test
    fun typeCodes() {
        // first group: code + "0000012345" + check digit
        val cases = mapOf(
            "0100000123458" to (debit to "CHF"), "0300000123452" to (debit to "CHF"),
            "0400000123459" to (debit to "CHF"), "1100000123457" to (credit to "CHF"),
            "1400000123452" to (credit to "CHF"), "2100000123456" to (debit to "EUR"),
            "2300000123455" to (credit to "EUR"), "3100000123455" to (debit to "EUR"),
            "3300000123450" to (credit to "EUR"), "0200000123454" to null,
        )
        for ((first, expected) in cases) {
            // The same short reference and beneficiary throughout, so only the first group varies;
            // 0000012345 reads as 123.45.
            val esr = parse("$first>123457+01008>")
            assertEquals(first, expected, esr?.let { it.transactionType to it.currency })
            if (esr != null) assertEquals("123.45", esr.amount)
        }
    }

    @Test
    fun adHocLinesWithoutAmount() {
        // Three characters are a type code plus a check digit with no amount. 04, 14, 31 and 33
        // accept this form with a null amount; 01, 03, 11, 21 and 23 give null.
        for (first in listOf("042", "144", "319", "335")) {
            assertNull(first, parse("$first>123457+01008>")!!.amount)
        }
        for (first in listOf("011", "034", "110", "218", "239")) {
            assertNull(first, parse("$first>123457+01008>"))
        }
    }

    @Test
    fun rejectsBadLines() {
        // The next three lines each change one check digit (3 to 4, 7 to 8, 8 to 7); the fourth
        // lacks the ">" delimiters.
        assertNull(parse("0100003949754>210000000003139471430009017+ 010001628>"))
        assertNull(parse("0100003949753>210000000003139471430009018+ 010001628>"))
        assertNull(parse("0100003949753>210000000003139471430009017+ 010001627>"))
        assertNull(parse("0100003949753 210000000003139471430009017+ 010001628"))
        // A non-digit makes the check digit -1.
        assertEquals(-1, CheckDigitCalculator.computeCheckDigit("12a"))
    }

    @Test
    fun malformedLinesGiveNullNotException() {
        assertNull(parse("01x!>123457+01008>"))
        assertNull(parse(">123457+01008+0>"))
    }
}
