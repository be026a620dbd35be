/*
 * Holds one mutable static int resource ID, named for a toolbar style.
 */
package app.resources2;

public final class ToolbarStyleRes {
    public static int toolbarStyleRes = 2131165346;
}
