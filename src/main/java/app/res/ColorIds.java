/*
 * Declares two fixed integer color ids, a first and a last.
 */
package app.res;

public final class ColorIds {

  public static final int firstColor = 2131099686;
  public static final int lastColor = 2131099950;
}
