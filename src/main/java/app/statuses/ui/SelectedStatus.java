/*
 * One static path, shared across screens, set just before the display activity opens.
 */
package app.statuses.ui;

public class SelectedStatus {
    public static String path;
}
