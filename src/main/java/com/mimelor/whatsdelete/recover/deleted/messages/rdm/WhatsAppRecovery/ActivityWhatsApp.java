/*
 * Hosts three swipeable tabs, chats, media and status, for the package name passed in the "pack"
 * extra. Each page is a fragment created by WhatsAppPagerAdapter with that package name. Selecting
 * a tab calls ActionRouter.onTabChange, schedules a "cleansaver" local broadcast half a second
 * later, sends an "update" broadcast at once with extra value 2, and then moves the pager. The
 * context field is set in onCreate and used by both broadcasts, so they must not be sent before
 * then.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.recovery.ActionRouter;

import app.status.StatusFragment;

import ui.ChatsFragment;
import ui.MediaFragment;

public class ActivityWhatsApp extends AppCompatActivity {

    public ViewPager viewPager;
    /**
     * Null when the intent has no extras, and it is still passed to every fragment.
     */
    public String packName;
    public Context context;

    // Sends the "update" broadcast
    public void sendUpdateBroadcast() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update").putExtra("update", 2));
    }

    // Sends the "cleansaver" broadcast after a short delay
    public void sendCleanSaverBroadcast() {
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // when called from the tab listener. Because of the 500 ms delay, "cleansaver" arrives
        // after the "update" broadcast that is sent right after this call.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cleansaver"));
            }
        }, 500);
    }

    public void onBackPressed() {
        ActionRouter.onBack(this);
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_whatsapp);
        Toolbar toolbar = findViewById(R.id.toolbar_WhatsAppRecovery);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            packName = bundleExtras.getString("pack");
        }
        viewPager = findViewById(R.id.viewPager_WhatsAppTabs);
        TabLayout tab = findViewById(R.id.tabLayout_WhatsAppTab);
        tab.setTabTextColors(getResources().getColor(R.color.purple_500), getResources().getColor(R.color.white));
        tab.setSelectedTabIndicatorHeight(5);
        tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        // A limit of 3 keeps all three pages alive while swiping, so their fragments are not
        // destroyed and recreated between tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new WhatsAppPagerAdapter(getSupportFragmentManager()));
        try {
            tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        ActionRouter.onTabChange(ActivityWhatsApp.this);
                        sendCleanSaverBroadcast();
                        sendUpdateBroadcast();
                        viewPager.setCurrentItem(tab.getPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onTabUnselected(TabLayout.Tab tab) {
                }

                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // Keeps the selected tab in step when the user swipes the pager instead of tapping a
            // tab.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Creates the tabs from the adapter's page titles and links tab taps to pager pages.
        tab.setupWithViewPager(viewPager);
    }


    // Pager adapter for 3 fragments - Chats, Media, Status
    private class WhatsAppPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles = new ArrayList<>();

        /**
         * Must match the three titles and the positions handled by getItem.
         */
        public int getCount() {
            return 3;
        }

        public WhatsAppPagerAdapter(FragmentManager supportFragmentManager) {
            // Only the visible page reaches the resumed state.
            super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            titles.add(getResources().getString(R.string.chats));
            titles.add(getResources().getString(R.string.media));
            titles.add(getResources().getString(R.string.status));
        }

        @NonNull
        public Fragment getItem(int position) {
            // Position 0 is chats and 2 is status. Any other position, in practice 1, gives media,
            // which matches the title order chats, media, status.
            if (position == 0) {
                return new ChatsFragment().newInstance(packName);
            }
            if (position == 2) {
                return new StatusFragment().newInstance(packName);
            }
            return new MediaFragment().newInstance(packName);
        }

        @Nullable
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly, so a position outside 0 to 2 would throw.
            return titles.get(position);
        }
    }
}
