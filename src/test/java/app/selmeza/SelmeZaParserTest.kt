/*
 * Tests SelmeZaParser on QR-bill text built by bill(). It fills "SPC", "0200" and "1" into the
 * first three lines, and "EPD" at index 30 when there are more than 30 lines; every other line is
 * empty unless set. A wrong header, version or trailer makes parse return null. A 20-line bill
 * fails isValid and reads null for fields past its end.
 */
package app.selmeza

import app.selmeza.model.QrBill
import app.selmeza.model.QrBill.QrField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SelmeZaParserTest {
    private fun bill(vararg set: Pair<Int, String>, size: Int = 32) =
        MutableList(size) { "" }.also { l ->
            l[0] = "SPC"; l[1] = "0200"; l[2] = "1"; if (size > 30) l[30] = "EPD"
            set.forEach { (i, v) -> l[i] = v }
        }

    @Test
    fun parsesQrBill() {
        // Lines joined with CRLF here and with "\n" below; both forms are parsed.
        val text = bill(3 to "CH4431999123000889012", 18 to "1949.75", 19 to "CHF").joinToString("\r\n")
        val qr = SelmeZaParser.parse(QrBill.Companion, text)!!
        assertTrue(SelmeZaParser.isValid(qr))
        assertEquals("CH4431999123000889012", SelmeZaParser.getField(qr, QrField.iban))
        assertEquals("1949.75", SelmeZaParser.getField(qr, QrField.amount))
        assertEquals("CHF", SelmeZaParser.getField(qr, QrField.currency))
        assertEquals("EPD", SelmeZaParser.getField(qr, QrField.trailer))
    }

    @Test
    fun rejectsBadBills() {
        assertNull(SelmeZaParser.parse(QrBill.Companion, bill(0 to "SPX").joinToString("\n")))
        assertNull(SelmeZaParser.parse(QrBill.Companion, bill(1 to "0100").joinToString("\n")))
        assertNull(SelmeZaParser.parse(QrBill.Companion, bill(30 to "").joinToString("\n")))
        // Built directly, without parse, so isValid and getField see a list that is too short.
        val short = QrBill().apply { lines = bill(size = 20) }
        assertFalse(SelmeZaParser.isValid(short))
        assertNull(SelmeZaParser.getField(short, QrField.debtorName))
        assertNull(SelmeZaParser.getField(short, QrField.creditorName))
        // Index 2 lies within the 20 lines, so coding still reads "1".
        assertEquals("1", SelmeZaParser.getField(short, QrField.coding))
    }
}
