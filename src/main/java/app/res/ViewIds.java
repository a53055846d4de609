/*
 * Declares two fixed integer view ids, a first and a last.
 */
package app.res;

public final class ViewIds {

  public static final int firstView = 2131361963;
  public static final int lastView = 2131362231;
}
