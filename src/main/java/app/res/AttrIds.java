/*
 * Declares two fixed integer attribute ids, a first and a last.
 */
package app.res;

public final class AttrIds {

  public static final int firstAttr = 2130771996;
  public static final int lastAttr = 2130771997;
}
