/*
 * Declares one fixed integer layout id as a public static constant.
 */
package app.res;

public final class LayoutIds {

  public static final int layoutId = 2131558428;
}
