/*
 * Turns raw scanned text into a QrBill whose fields are read by line position. parse strips
 * carriage returns, splits on newlines and stores the lines. It then keeps the bill only if
 * isValid passes. isValid reads fields through getField, which maps each field code to a
 * zero-based line index.
 */
package app.selmeza;

import app.selmeza.model.QrBill;

import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelmeZaParser {

  /**
   * The companion argument is not read; the result depends only on text.
   */
  @Nullable
  public static final QrBill parse(@NotNull QrBill.Companion companion, @NotNull String text) {
    QrBill qrBill = new QrBill();
    qrBill.setText(text);
    // Drop carriage returns and split into one field per line
    List<String> newLines = StringsKt.split(text.replace("\r", ""), new String[]{"\n"},
        false, 0);
    qrBill.setLines(newLines);
    // A text with fewer than 31 lines fails, since the trailer at index 30 then reads as null.
    return !isValid(qrBill) ? null : qrBill;
  }

  /**
   * An index past the end and an empty line both yield null, so absent and blank fields look alike
   * to callers.
   */
  @Nullable
  public static final String getField(@NotNull QrBill bill, @NotNull QrBill.QrField field) {
    String value;
    if (field.getCode() >= bill.getLines().size()) {
      value = null;
    } else {
      String line = bill.getLines().get(field.getCode());
      value = Objects.equals(line, "") ? null : line;
    }

    return value;
  }

  // Checks the QR type, version and trailer markers
  public static final boolean isValid(QrBill qrBill) {
    return Objects.equals(getField(qrBill, QrBill.QrField.qrType), "SPC") && Objects.equals(
        getField(qrBill, QrBill.QrField.version), "0200") && Objects.equals(
        getField(qrBill, QrBill.QrField.trailer), "EPD");
  }
}
