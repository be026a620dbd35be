/*
 * Runs as a single Robolectric test with native graphics on a 360 by 640 mdpi screen. It asserts
 * nothing, so it fails only when a step throws, for example when a view id is absent or
 * target/home.png can't be written. The printed lines and the image are its whole output.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the host does (README: the start command): launches ActivityMain, binds
 * ServiceReadNotification, prints what the home screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.setUp();
        Robolectric.buildService(ServiceReadNotification.class).create().bind();
        ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View screen = home.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so 360 by 640 matches the configured screen. Measuring and
        // laying out the decor view creates the `RecyclerView`'s row views and makes the drawing
        // fill the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 360, 640);

        System.out.println("== Home screen ==");
        System.out.println("title: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        RecyclerView apps = home.findViewById(R.id.apps_recyler);
        System.out.println("apps shown: " + apps.getAdapter().getItemCount());
        // `getItemCount` counts every item, while this loop visits only rows laid out on screen. A
        // long list can therefore print fewer names than "apps shown".
        for (int i = 0; i < apps.getChildCount(); i++) {
            System.out.println("  - " + ((TextView) apps.getChildAt(i).findViewById(R.id.appName)).getText());
        }
        TextView empty = home.findViewById(R.id.noFilesFound);
        // The empty-list text is printed only when it is visible.
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("empty text: " + empty.getText());
        }
        System.out.println("premium button shown: " + (home.findViewById(R.id.toolbar_options).getVisibility() == View.VISIBLE));
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        // Puts ", " before every title but the first, so titles A, B and C print as "A, B, C".
        for (int i = 0; i < drawer.size(); i++) {
            items.append(i == 0 ? "" : ", ").append(drawer.getItem(i).getTitle());
        }
        System.out.println("drawer: " + items);
        // `getNextStartedActivity` returns null when the home screen started nothing. When the
        // started intent's `isOnboarding` extra is true, a note is added.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            System.out.println("then opens: " + next.getComponent().getShortClassName()
                    + (next.getBooleanExtra("isOnboarding", false) ? " (onboarding: no app chosen yet)" : ""));
        }

        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // `FileOutputStream` throws if the target folder does not exist. Try-with-resources closes
        // the stream even when compressing fails. PNG is lossless, so the quality of 100 has no
        // effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
