/*
 * Holds a form's payment words and payment blocks as two separate lists, each starting empty and
 * handed out directly by its getter for callers to fill.
 */
package app.selmeza.model;

import app.scanner.vision.core.geometry.Frame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class PaymentForm {

  @NotNull
  private List<PaymentWord> words;
  @NotNull
  private List<PaymentBlock> blocks;

  public PaymentForm() {
    // Guid, extra lists and frame are created but not kept
    UUID.randomUUID().toString();
    this.words = new ArrayList<>();
    this.blocks = new ArrayList<>();
    new ArrayList<>();
    Frame.Companion.empty();
    new ArrayList<>();
  }

  @NotNull
  public final List<PaymentBlock> getBlocks() {
    return this.blocks;
  }

  @NotNull
  public final List<PaymentWord> getWords() {
    return this.words;
  }
}
