package app.status;

// This class helps to store the selected path for displaying
public class PathHolder {
    /**
     * Static handoff of the tapped grid path, set just before the display activity starts.
     */
    public static String selectedPath;
}
