/*
 * Holds twenty-five public static int fields that are not final, so they can be reassigned at run
 * time and are not usable as switch case labels. Values mostly rise with the index.
 */
package app.resources;

public final class StyleIds{
    public static int style1 = 2131952125;
    public static int style2 = 2131952184;
    public static int style3 = 2131952219;
    public static int style4 = 2131952456;
    public static int style5 = 2131952521;
    public static int style6 = 2131952523;
    public static int style7 = 2131952525;
    public static int style8 = 2131952526;
    public static int style9 = 2131952527;
    public static int style10 = 2131952529;
    public static int style11 = 2131952530;
    public static int style12 = 2131952531;
    public static int style13 = 2131952681;
    public static int style14 = 2131952682;
    public static int style15 = 2131952690;
    public static int style16 = 2131952702;
    public static int style17 = 2131952708;
    /**
     * style18 is the one value here below its predecessor, so code must not assume these values
     * are sorted by index.
     */
    public static int style18 = 2131952704;
    public static int style19 = 2131952714;
    public static int style20 = 2131952715;
    public static int style21 = 2131952718;
    public static int style22 = 2131952722;
    public static int style23 = 2131952723;
    public static int style24 = 2131952781;
    public static int style25 = 2131952789;
}
