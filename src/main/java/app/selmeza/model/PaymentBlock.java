/*
 * Represents one block of payment words and keeps only its word list. A three-bit mask constructor
 * fills omitted arguments with defaults before delegating.
 */
package app.selmeza.model;

import app.scanner.vision.core.geometry.Frame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class PaymentBlock {

  @NotNull
  private List<PaymentWord> words;

  public PaymentBlock() {
    // Mask 7 sets all three bits, so the null arguments are replaced by a random UUID, an empty
    // frame and a new list.
    this(null, null, null, 7, null);
  }

  public PaymentBlock(@NotNull String guid, @NotNull Frame frame,
      @NotNull List<PaymentWord> words) {

    // The list reference is stored as given, so later changes by the caller show through getWords.
    this.words = words;
  }

  // Default-argument constructor: bit 0 new guid, bit 1 empty frame, bit 2 empty word list
  public PaymentBlock(String guid, Frame frame, List<PaymentWord> words, int mask,
      DefaultConstructorMarker marker) {

    // Bits are tested independently, e.g. mask 4 keeps the passed guid and frame but swaps in a
    // new word list.
    this((mask & 1) != 0 ? UUID.randomUUID().toString() : guid,
        (mask & 2) != 0 ? Frame.Companion.empty() : frame,
        (mask & 4) != 0 ? new ArrayList<>() : words);
  }

  @NotNull
  public final List<PaymentWord> getWords() {
    return this.words;
  }
}
