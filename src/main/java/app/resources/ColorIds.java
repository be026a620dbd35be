/*
 * Seven public static ints, not final, so they can be reassigned at run time.
 */
package app.resources;

public final class ColorIds{
    public static int color1 = 2131230996;
    public static int color2 = 2131231074;
    public static int color3 = 2131231076;
    public static int color4 = 2131231179;
    public static int color5 = 2131231180;
    public static int color6 = 2131231182;
    public static int color7 = 2131231189;
}
