/*
 * Four mutable public static ints with consecutive rising values.
 */
package app.resources;

public final class DrawableIds{
    public static int drawable1 = 2130837532;
    public static int drawable2 = 2130837533;
    public static int drawable3 = 2130837534;
    public static int drawable4 = 2130837535;
}
