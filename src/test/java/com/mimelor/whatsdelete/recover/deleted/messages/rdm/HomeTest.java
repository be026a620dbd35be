package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import database.ChatStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static String[] titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String[] titles = new String[list.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString();
        }
        return titles;
    }

    @Test
    public void homeShowsTheMonitoredApps() {
        Device.install("org.telegram.messenger", "Telegram");
        Device.install("com.whatsapp", "WhatsApp");
        Device.createMediaFolders();
        ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());
        store.addPackage("com.whatsapp");
        store.addPackage("org.telegram.messenger");

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.apps_recyler);
        org.junit.Assert.assertArrayEquals(new String[]{"WhatsApp", "Telegram"}, titles(list));
        assertEquals(View.GONE, activity.findViewById(R.id.noFilesFound).getVisibility());
    }
}
