/*
 * Represents one recognized payment word and keeps only its text. A mask constructor can default
 * the guid and frame before delegating.
 */
package app.selmeza.model;

import app.scanner.vision.core.geometry.Frame;

import java.util.ArrayList;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class PaymentWord {

  @NotNull
  private final String text;

  public PaymentWord(@NotNull String guid, @NotNull Frame frame,
      @NotNull String text) {

    this.text = text;
    new ArrayList<>();
    new ArrayList<>();
  }

  // Default-argument constructor: bit 0 new guid, bit 1 empty frame
  public PaymentWord(String guid, Frame frame, String text, int mask,
      DefaultConstructorMarker marker) {

    // Text is never defaulted, e.g. mask 3 gives a random guid and empty frame but keeps the
    // passed text.
    this((mask & 1) != 0 ? UUID.randomUUID().toString() : guid,
        (mask & 2) != 0 ? Frame.Companion.empty() : frame, text);
  }

  @NotNull
  public final String getText() {
    return this.text;
  }
}
