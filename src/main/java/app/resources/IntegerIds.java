/*
 * One public static int, not final, so it is reassignable.
 */
package app.resources;

public final class IntegerIds{
    public static int integer1 = 2131755010;
}
