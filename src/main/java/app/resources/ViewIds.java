/*
 * Holds forty-five public static int fields, none final. Any code may assign one, and every later
 * read sees that value, because non-constant fields are read at run time rather than inlined; for
 * the same reason they cannot be switch case labels. Values rise strictly with the index, so each
 * is distinct.
 */
package app.resources;

/**
 * Final, so no subclass can add to it, though the default public constructor still exists.
 */
public final class ViewIds{
    /**
     * Each field keeps its value shown here only until some code assigns it.
     */
    public static int view1 = 2131362015;
    public static int view2 = 2131362034;
    public static int view3 = 2131362044;
    public static int view4 = 2131362079;
    public static int view5 = 2131362080;
    public static int view6 = 2131362191;
    public static int view7 = 2131362307;
    public static int view8 = 2131362308;
    public static int view9 = 2131362309;
    public static int view10 = 2131362312;
    public static int view11 = 2131362314;
    public static int view12 = 2131362315;
    public static int view13 = 2131362317;
    public static int view14 = 2131362325;
    public static int view15 = 2131362339;
    public static int view16 = 2131362341;
    public static int view17 = 2131362342;
    public static int view18 = 2131362343;
    public static int view19 = 2131362344;
    public static int view20 = 2131362350;
    public static int view21 = 2131362351;
    public static int view22 = 2131362352;
    public static int view23 = 2131362353;
    public static int view24 = 2131362354;
    public static int view25 = 2131362355;
    public static int view26 = 2131362358;
    public static int view27 = 2131362360;
    public static int view28 = 2131362361;
    public static int view29 = 2131362365;
    public static int view30 = 2131362367;
    public static int view31 = 2131362368;
    public static int view32 = 2131362369;
    public static int view33 = 2131362370;
    public static int view34 = 2131362371;
    public static int view35 = 2131362523;
    public static int view36 = 2131362555;
    public static int view37 = 2131362573;
    public static int view38 = 2131362574;
    public static int view39 = 2131362653;
    public static int view40 = 2131362656;
    public static int view41 = 2131362657;
    public static int view42 = 2131362658;
    public static int view43 = 2131362659;
    public static int view44 = 2131362660;
    public static int view45 = 2131362661;
}
