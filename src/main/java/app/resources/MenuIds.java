/*
 * Holds twenty-seven public static int fields that are not final, so code can reassign them and
 * readers see the change. They are not compile-time constants, so javac reads them at run time and
 * they cannot be case labels in a switch. Values rise with the index.
 */
package app.resources;

/**
 * Final class with only static state; an instance would carry nothing of its own.
 */
public final class MenuIds{
    public static int menu1 = 2131558480;
    public static int menu2 = 2131558481;
    public static int menu3 = 2131558483;
    public static int menu4 = 2131558484;
    public static int menu5 = 2131558485;
    public static int menu6 = 2131558486;
    public static int menu7 = 2131558487;
    public static int menu8 = 2131558488;
    public static int menu9 = 2131558489;
    public static int menu10 = 2131558490;
    public static int menu11 = 2131558514;
    public static int menu12 = 2131558515;
    public static int menu13 = 2131558516;
    public static int menu14 = 2131558518;
    public static int menu15 = 2131558519;
    public static int menu16 = 2131558520;
    public static int menu17 = 2131558574;
    public static int menu18 = 2131558575;
    public static int menu19 = 2131558576;
    public static int menu20 = 2131558578;
    public static int menu21 = 2131558580;
    public static int menu22 = 2131558583;
    public static int menu23 = 2131558584;
    public static int menu24 = 2131558589;
    public static int menu25 = 2131558590;
    public static int menu26 = 2131558596;
    public static int menu27 = 2131558597;
}
