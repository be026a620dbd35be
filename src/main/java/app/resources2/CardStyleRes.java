/*
 * Holds one mutable static int resource ID, named for a card style.
 */
package app.resources2;

public final class CardStyleRes {
    public static int cardStyleRes = 2130969006;
}
