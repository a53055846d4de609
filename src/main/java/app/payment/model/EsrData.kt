package app.payment.model

import app.selmeza.model.FieldType

/**
 * One parsed ESR coding line. text and code both hold the line without spaces.
 */
data class EsrData(
    val id: String,
    val fieldType: FieldType,
    val text: String,
    val code: String,
    val transactionType: TransactionType,
    val currency: String,
    val reference: String,
    val beneficiary: String,
    val referenceCheckDigit: Int,
    val coreCheckDigit: Int,
    val amount: String?,
) {
    enum class TransactionType { debit, credit }
}
