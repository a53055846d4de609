/*
 * Lists four payment kinds, each passed an integer code from 0 to 3.
 */
package app.selmeza.model;

public enum PaymentKind {
  invoice(0),
  receipt(1),
  other(2),
  unknown(3);

  PaymentKind(int code) {}
}
