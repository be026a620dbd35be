/*
 * Holds forty int fields that are public static but not final. Any code can reassign them, and
 * later readers see the new value. Because they are not constant expressions, javac does not
 * inline them into callers and they cannot serve as switch case labels. Values rise with the index
 * and no two are equal.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed, though the compiler still supplies a public
 * no-argument constructor.
 */
public final class AttrIds{
    public static int attr1 = 2130968684;
    public static int attr2 = 2130968704;
    public static int attr3 = 2130968733;
    public static int attr4 = 2130968784;
    public static int attr5 = 2130968798;
    public static int attr6 = 2130968813;
    public static int attr7 = 2130968855;
    public static int attr8 = 2130968856;
    public static int attr9 = 2130968869;
    public static int attr10 = 2130968875;
    public static int attr11 = 2130968880;
    public static int attr12 = 2130968885;
    public static int attr13 = 2130969015;
    public static int attr14 = 2130969017;
    public static int attr15 = 2130969018;
    public static int attr16 = 2130969019;
    public static int attr17 = 2130969180;
    public static int attr18 = 2130969334;
    public static int attr19 = 2130969335;
    public static int attr20 = 2130969338;
    public static int attr21 = 2130969348;
    public static int attr22 = 2130969349;
    public static int attr23 = 2130969356;
    public static int attr24 = 2130969360;
    public static int attr25 = 2130969405;
    public static int attr26 = 2130969415;
    public static int attr27 = 2130969446;
    public static int attr28 = 2130969450;
    public static int attr29 = 2130969539;
    public static int attr30 = 2130969637;
    public static int attr31 = 2130969662;
    public static int attr32 = 2130969663;
    public static int attr33 = 2130969664;
    public static int attr34 = 2130969665;
    public static int attr35 = 2130969666;
    public static int attr36 = 2130969732;
    public static int attr37 = 2130969765;
    public static int attr38 = 2130969795;
    public static int attr39 = 2130969806;
    public static int attr40 = 2130969844;
}
