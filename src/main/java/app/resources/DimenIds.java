/*
 * Holds fifty-four public static int fields, none final, so any code may reassign one and every
 * later reader sees the change. Being non-constant, they are read at run time rather than inlined,
 * and cannot be used as switch case labels. Values rise strictly with the index, so no two fields
 * share a value.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed, though a public no-argument constructor still exists
 * by default.
 */
public final class DimenIds{
    /**
     * Like every field here, read through the class at run time, so an assignment anywhere changes
     * the value for all callers afterwards.
     */
    public static int dimen1 = 2131165349;
    public static int dimen2 = 2131165364;
    public static int dimen3 = 2131165368;
    public static int dimen4 = 2131165369;
    public static int dimen5 = 2131165374;
    public static int dimen6 = 2131165380;
    public static int dimen7 = 2131165389;
    public static int dimen8 = 2131165390;
    public static int dimen9 = 2131165393;
    public static int dimen10 = 2131165395;
    public static int dimen11 = 2131165396;
    public static int dimen12 = 2131165640;
    public static int dimen13 = 2131165641;
    public static int dimen14 = 2131165642;
    public static int dimen15 = 2131165648;
    public static int dimen16 = 2131165657;
    public static int dimen17 = 2131165658;
    public static int dimen18 = 2131165659;
    public static int dimen19 = 2131165660;
    public static int dimen20 = 2131165661;
    public static int dimen21 = 2131165662;
    public static int dimen22 = 2131165663;
    public static int dimen23 = 2131165664;
    public static int dimen24 = 2131165665;
    public static int dimen25 = 2131165666;
    public static int dimen26 = 2131165674;
    public static int dimen27 = 2131165675;
    public static int dimen28 = 2131165814;
    public static int dimen29 = 2131165815;
    public static int dimen30 = 2131165816;
    public static int dimen31 = 2131165817;
    public static int dimen32 = 2131165821;
    public static int dimen33 = 2131165823;
    public static int dimen34 = 2131165855;
    public static int dimen35 = 2131165856;
    public static int dimen36 = 2131165858;
    public static int dimen37 = 2131165862;
    public static int dimen38 = 2131165863;
    public static int dimen39 = 2131165864;
    public static int dimen40 = 2131165875;
    public static int dimen41 = 2131165876;
    public static int dimen42 = 2131165877;
    public static int dimen43 = 2131165878;
    public static int dimen44 = 2131165879;
    public static int dimen45 = 2131165880;
    public static int dimen46 = 2131165902;
    public static int dimen47 = 2131165904;
    public static int dimen48 = 2131165935;
    public static int dimen49 = 2131165969;
    public static int dimen50 = 2131165981;
    public static int dimen51 = 2131165989;
    public static int dimen52 = 2131165990;
    public static int dimen53 = 2131165991;
    public static int dimen54 = 2131165992;
}
