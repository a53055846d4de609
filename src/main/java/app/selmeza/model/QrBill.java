/*
 * Holds the lines of a QR bill text, and its QrField enum names each field's zero-based line
 * position. The parser stores split lines through setLines and reads a field by indexing getLines
 * with the field's code. Lines start as an empty list, so every field reads as absent until lines
 * are set.
 */
package app.selmeza.model;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class QrBill {

  @NotNull
  public static final Companion Companion;
  @NotNull
  private List<String> lines = Collections.emptyList();

  @NotNull
  public final List<String> getLines() {
    return this.lines;
  }

  public final void setLines(@NotNull List<String> lines) {

    this.lines = lines;
  }

  public final void setText(@NotNull String text) {

  }

  static {
    // This single shared instance is what parse takes as its first argument.
    Companion = new QrBill.Companion(null);
  }

  /**
   * Codes follow declaration order from 0 to 31, so trailer with code 30 is the thirty-first line
   * and billInformation the last.
   */
  public static enum QrField {
    qrType(0),
    version(1),
    coding(2),
    iban(3),
    creditorAddressType(4),
    creditorName(5),
    creditorAddressStreet(6),
    creditorAddressBuildingNumber(7),
    creditorAddressPostalCode(8),
    creditorAddressTown(9),
    creditorAddressCountry(10),
    unusedA1(11),
    unusedA2(12),
    unusedA3(13),
    unusedA4(14),
    unusedA5(15),
    unusedA6(16),
    unusedA7(17),
    amount(18),
    currency(19),
    debtorAddressType(20),
    debtorName(21),
    debtorAddressStreet(22),
    debtorAddressBuildingNumber(23),
    debtorAddressPostalCode(24),
    debtorAddressTown(25),
    debtorAddressCountry(26),
    referenceType(27),
    reference(28),
    unstructuredMessage(29),
    trailer(30),
    billInformation(31);

    private final int code;

    private QrField(int code) {

      this.code = code;
    }

    public final int getCode() {
      return this.code;
    }
  }

  /**
   * Has no members beyond its constructors; it serves only as the type of the shared instance
   * above.
   */
  public static final class Companion {

    private Companion() {

    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

  }
}
