package app.selmeza

internal object EsrLineValidator {
    /**
     * Splits on both separators, so group order is not checked here. The parser repeats the
     * check-digit tests after splitting by position.
     */
    fun isValidLine(esrData: String): Boolean {
        // Vorbereitung: Nur relevante Gruppen behalten
        val parts = esrData.split('>', '+')
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        // es müssen genau 3 gültige Gruppen vorhanden sein: Führende Zahl, Referenznummer, Begb. Knz.
        if (parts.size != 3) return false

        // Prüfen: Letzte Ziffer == Computed Check Digit der restlichen Ziffern (ohne CD)
        return parts.all { part ->
            val expected = part.last().digitToIntOrNull() ?: return@all false
            val numberWithoutCheckDigit = part.dropLast(1)
            CheckDigitCalculator.computeCheckDigit(numberWithoutCheckDigit) == expected
        }
    }

}
