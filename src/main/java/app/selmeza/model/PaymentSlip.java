package app.selmeza.model;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class PaymentSlip {

  @NotNull
  private PaymentForm content;

  public PaymentSlip() {
    // Id, kind and entity map are created but not kept
    UUID.randomUUID().toString();
    PaymentKind kind = PaymentKind.unknown;
    this.content = new PaymentForm();
    new LinkedHashMap<>();
  }

  @NotNull
  public final PaymentForm getContent() {
    // Returns the form created in the constructor; content is never reassigned in this class.
    return this.content;
  }
}
