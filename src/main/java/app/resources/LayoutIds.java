/*
 * Three public static ints, not final, rising with the index.
 */
package app.resources;

public final class LayoutIds{
    public static int layout1 = 2131427336;
    public static int layout2 = 2131427366;
    public static int layout3 = 2131427392;
}
