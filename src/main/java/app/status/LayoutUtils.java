/*
 * Scales a size given in 1080x1920 design pixels to the real display, with width and height scaled
 * separately.
 */
package app.status;

import android.content.Context;
import android.widget.LinearLayout;

public class LayoutUtils {
    public static LinearLayout.LayoutParams createScaledLayoutParams(Context context, int originalWidth, int originalHeight) {
        // On a 1440x2560 screen, 180x90 becomes 1440*180/1080 = 240 by 2560*90/1920 = 120.
        int scaledWidth = context.getResources().getDisplayMetrics().widthPixels * originalWidth / 1080;  // Assuming your original design is for a 1080x1920 screen
        int scaledHeight = context.getResources().getDisplayMetrics().heightPixels * originalHeight / 1920;

        return new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
    }
}
