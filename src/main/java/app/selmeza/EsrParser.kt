/*
 * Turns a scanned payment line into an EsrData record, or returns null on any failure. The line
 * must first pass EsrLineValidator; it is then stripped of spaces and split into a leading digit
 * group and a reference+beneficiary group. Each part's final digit is rechecked against
 * CheckDigitCalculator, and the first two digits choose the transaction type, the currency and
 * whether the amount may be absent.
 */
package app.selmeza

import app.payment.model.EsrData
import app.selmeza.model.FieldType
import java.util.Locale
import java.util.UUID

fun parse(str: String): EsrData? {
    if (!str.contains(">")) return null
    if (!EsrLineValidator.isValidLine(str)) return null

    val esrData = str.replace(" ", "")
    // Drops the line's final character before splitting, so only the one inner '>' may remain and
    // exactly two groups result.
    val groups = esrData.dropLast(1).split(">")
    if (groups.size != 2) return null

    var digits = groups[0]
    val transactionType: EsrData.TransactionType
    var currency: String
    val isAdhoc: Boolean

    // The first two digits give the transaction type, the currency and whether the amount may be missing
    when (digits.take(2)) {
        "01", "03" -> {
            transactionType = EsrData.TransactionType.debit
            currency = "CHF"
            isAdhoc = false
        }
        "04" -> {
            transactionType = EsrData.TransactionType.debit
            currency = "CHF"
            isAdhoc = true
        }
        "11" -> {
            transactionType = EsrData.TransactionType.credit
            currency = "CHF"
            isAdhoc = false
        }
        "14" -> {
            transactionType = EsrData.TransactionType.credit
            currency = "CHF"
            isAdhoc = true
        }
        "21" -> {
            transactionType = EsrData.TransactionType.debit
            currency = "EUR"
            isAdhoc = false
        }
        "31" -> {
            transactionType = EsrData.TransactionType.debit
            currency = "EUR"
            isAdhoc = true
        }
        "33" -> {
            transactionType = EsrData.TransactionType.credit
            currency = "EUR"
            isAdhoc = true
        }
        "23" -> {
            transactionType = EsrData.TransactionType.credit
            currency = "EUR"
            isAdhoc = false
        }
        else -> return null
    }

    // The check digit covers the whole leading group without its last digit, type prefix included.
    val esrCoreCheckDigit = digits.takeLast(1).toInt()

    val esrContent = digits.dropLast(1)
    if (esrCoreCheckDigit != CheckDigitCalculator.computeCheckDigit(esrContent)) return null

    var esrAmount: String? = null
    // Anything longer than prefix plus check digit is an amount in hundredths. For example,
    // "0100000123456" becomes "0000012345", which gives 123.45 and "123.45".
    if (digits.length > 3) {
        digits = digits.substring(2)
        digits = digits.dropLast(1)
        val doubleAmount: Double = digits.toDouble() / 100
        esrAmount = String.format(Locale.US, "%.02f", doubleAmount)
    } else {
        // A bare prefix and check digit are accepted only for the ad hoc types 04, 14, 31 and 33.
        if (!isAdhoc) return null
    }

    val parts = groups[1].split("+")
    if (parts.size == 1) return null

    val reference = parts[0]
    val esrBeneficiary = parts[1]

    val esrReferenceCheckDigit = reference.takeLast(1).toInt()
    val referenceSansCheckDigit = reference.dropLast(1)
    if (esrReferenceCheckDigit != CheckDigitCalculator.computeCheckDigit(referenceSansCheckDigit)) return null

    val esrBeneficiaryCheckDigit = esrBeneficiary.takeLast(1).toInt()
    val benIdSansCD = esrBeneficiary.dropLast(1)
    if (esrBeneficiaryCheckDigit != CheckDigitCalculator.computeCheckDigit(benIdSansCD)) return null

    // A fresh random id is used, so parsing the same line twice yields records with different ids.
    val id = UUID.randomUUID().toString()
    return EsrData(
        id,
        FieldType.esr,
        esrData,
        esrData,
        transactionType,
        currency,
        reference,
        esrBeneficiary,
        esrReferenceCheckDigit,
        esrCoreCheckDigit,
        esrAmount
    )
}
