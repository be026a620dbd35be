/*
 * Holds public static int arrays of attribute resource IDs grouped as common, button, card, color,
 * text and icon attributes, plus an int index field that keeps its default of zero here. Every
 * member is a non-final static, so any code can reassign or change the arrays in place.
 */
package app.resources2;

public final class StyleableAttrs {
    /**
     * The first value here also appears in iconAttrs, so the two arrays overlap.
     */
    public static int[] commonAttrs = {
            16843173,
            16843551,
            16844359,
            2130968668,
            2130969215
    };

    public static int[] buttonAttrs = {
            2130969016
    };

    public static int[] cardAttrs = {
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114
    };

    public static int[] colorAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969106,
            2130969115,
            2130969116,
            2130969117,
            2130969873
    };

    public static int[] textAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    public static int[] iconAttrs = {
            16843173,
            16844052
    };

    public static int styleableIndex;
}
