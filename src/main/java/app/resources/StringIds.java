/*
 * Holds thirty-four public static int fields, none final. Any assignment is visible to all later
 * readers, and since they are not constant expressions they are never inlined and cannot label
 * switch cases. Values rise strictly with the index.
 */
package app.resources;

/**
 * Declared final so it cannot be subclassed, though the default public constructor still lets
 * instances be made.
 */
public final class StringIds{
    /**
     * All fields, this one included, start with the value shown here until some code assigns
     * another.
     */
    public static int string1 = 2131886212;
    public static int string2 = 2131886222;
    public static int string3 = 2131886223;
    public static int string4 = 2131886224;
    public static int string5 = 2131886227;
    public static int string6 = 2131886268;
    public static int string7 = 2131886271;
    public static int string8 = 2131886299;
    public static int string9 = 2131886378;
    public static int string10 = 2131886379;
    public static int string11 = 2131886380;
    public static int string12 = 2131886381;
    public static int string13 = 2131886384;
    public static int string14 = 2131886387;
    public static int string15 = 2131886389;
    public static int string16 = 2131886390;
    public static int string17 = 2131886391;
    public static int string18 = 2131886392;
    public static int string19 = 2131886393;
    public static int string20 = 2131886394;
    public static int string21 = 2131886395;
    public static int string22 = 2131886396;
    public static int string23 = 2131886397;
    public static int string24 = 2131886398;
    public static int string25 = 2131886399;
    public static int string26 = 2131886401;
    public static int string27 = 2131886406;
    public static int string28 = 2131886407;
    public static int string29 = 2131886408;
    public static int string30 = 2131886409;
    public static int string31 = 2131886410;
    public static int string32 = 2131886411;
    public static int string33 = 2131886412;
    public static int string34 = 2131886448;
}
