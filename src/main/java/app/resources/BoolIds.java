/*
 * Six mutable public static ints whose values rise with the index.
 */
package app.resources;

public final class BoolIds{
    public static int bool1 = 2131099788;
    public static int bool2 = 2131100245;
    public static int bool3 = 2131100308;
    public static int bool4 = 2131100331;
    public static int bool5 = 2131100332;
    public static int bool6 = 2131100335;
}
