/*
 * Tests of the path from a posted notification to the screens, run under Robolectric.
 * ServiceReadNotification receives notifications through post() and stores them in ChatStore, but
 * only for the packages added before each test. For each stored message it sends a local "refresh"
 * broadcast, which the test records. The chat list, chat view and WhatsApp tab screens then read
 * that store back. Each test fills the store with captureConversation, drives a screen with
 * clicks, long clicks and menu items, and checks both the views and the store.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivityOtherAppChat;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityViewChat;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityWhatsApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import database.ChatStore;
import model.ChatItem;
import ui.ChatMessage;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private static final String TELEGRAM = "org.telegram.messenger", WHATSAPP = "com.whatsapp";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ChatStore store = new ChatStore(app);
    /**
     * Holds the "refresh" extra of each local broadcast, in the order received; the tests expect
     * it to be the package name.
     */
    private final List<String> refreshes = new ArrayList<>();
    private ServiceReadNotification service;
    /**
     * A fixed starting time, so every run gives the notifications the same post times.
     */
    private long clock = 1_700_000_000_000L;

    @Before
    public void chosenApps() {
        Device.setUp();
        // Only these two packages count as chosen, so messages from any other package should be
        // dropped.
        store.addPackage(TELEGRAM);
        store.addPackage(WHATSAPP);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getStringExtra("refresh"));
            }
        }, new IntentFilter("refresh"));
        // Nothing connects this service to a real notification listener; post() calls
        // onNotificationPosted on it directly.
        service = Robolectric.buildService(ServiceReadNotification.class).create().bind().get();
    }

    private void post(String packageName, String title, String text) {
        // The title becomes the chat name and the text becomes the message; every post reuses
        // channel "chat" and notification id 1.
        Notification notification = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text).build();
        // Moves the clock forward one minute before each post, so the first post is 60,000 ms
        // after the start and the order of posts matches the order of post times.
        clock += 60_000;
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, clock));
    }

    private void captureConversation() {
        // Alice gets two messages and Bob one on Telegram, and Carol one on WhatsApp; Eve's
        // package was never added.
        post(TELEGRAM, "Alice", "hi");
        post(TELEGRAM, "Alice", "how are you");
        post(TELEGRAM, "Bob", "yo");
        post(WHATSAPP, "Carol", "hello");
        post("com.example.other", "Eve", "x");
    }

    private static List<String> texts(List<ChatMessage> messages) {
        List<String> texts = new ArrayList<>();
        messages.forEach(message -> texts.add(message.getText()));
        return texts;
    }

    private static List<String> names(List<ChatItem> chats) {
        List<String> names = new ArrayList<>();
        chats.forEach(chat -> names.add(chat.getName()));
        return names;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // getChildAt counts the row views that are attached, so position is a row on screen, not
        // an adapter position.
        return ((TextView) Device.laidOut(list).getChildAt(position).findViewById(id)).getText().toString();
    }

    private static String actionTitle(Object activity) throws Exception {
        // getDeclaredField searches only the activity's own class, so each activity passed here
        // must declare actionMode itself; a null field means no selection is active.
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(activity);
        return mode == null ? null : mode.getTitle().toString();
    }

    private ActivityOtherAppChat openChats(String packageName) {
        ActivityOtherAppChat activity = Robolectric.buildActivity(ActivityOtherAppChat.class,
                new Intent(app, ActivityOtherAppChat.class).putExtra("pack", packageName)).setup().get();
        // Returns only once chatList is set, so callers can read the list straight away.
        Device.waitUntil(() -> activity.chatList != null);
        return activity;
    }

    @After
    public void stopWatchers() throws Exception {
        Device.stopWatchers();
    }

    @Test
    public void serviceKeepsTheMessagesOfChosenAppsOnly() {
        captureConversation();
        // The assertions below show that an empty text is not stored, does not move Alice ahead of
        // Bob, and sends no refresh.
        post(TELEGRAM, "Alice", "");
        // Bob's message at +3 minutes is newer than Alice's last stored one at +2 minutes, so Bob
        // comes first.
        assertEquals(List.of("Bob", "Alice"), names(store.getChats(TELEGRAM)));
        assertEquals(List.of("hi", "how are you"), texts(store.getMessages("Alice", TELEGRAM)));
        assertEquals(List.of("Carol"), names(store.getChats(WHATSAPP)));
        assertTrue(store.getChats("com.example.other").isEmpty());
        Device.waitUntil(() -> true);
        // Four refreshes, one per stored message: three on Telegram and one on WhatsApp, and none
        // for Eve or for the empty text.
        assertEquals(List.of(TELEGRAM, TELEGRAM, TELEGRAM, WHATSAPP), refreshes);
    }

    @Test
    public void chatListShowsChatsAndRefreshesWhenAMessageArrives() throws Exception {
        captureConversation();
        // This first screen is opened and destroyed before Dave writes, so the test can later
        // check that a closed screen stops refreshing.
        ActivityController<ActivityOtherAppChat> closed = Robolectric.buildActivity(ActivityOtherAppChat.class,
                new Intent(app, ActivityOtherAppChat.class).putExtra("pack", TELEGRAM)).setup();
        Device.waitUntil(() -> closed.get().chatList != null);
        closed.destroy();
        ActivityOtherAppChat activity = openChats(TELEGRAM);
        RecyclerView list = activity.findViewById(R.id.rv_chats);
        assertEquals("Bob", rowText(list, 0, R.id.tv_name));
        assertEquals("Alice", rowText(list, 1, R.id.tv_name));
        // Index 1 is Alice, because Bob's newer chat is first.
        ChatItem alice = store.getChats(TELEGRAM).get(1);
        assertEquals(alice.getDate(), rowText(list, 1, R.id.tv_date));
        assertEquals(alice.getTime(), rowText(list, 1, R.id.tv_time));

        // Dave's message at +6 minutes is the newest, so it takes row 0 and pushes Alice down to
        // row 2.
        post(TELEGRAM, "Dave", "new");
        Device.waitUntil(() -> Device.laidOut(list).getAdapter().getItemCount() == 3);
        assertEquals("Dave", rowText(list, 0, R.id.tv_name));

        // The click goes to the row's R.id.list view, not the row itself.
        Device.laidOut(list).getChildAt(2).findViewById(R.id.list).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityViewChat.class.getName(), open.getComponent().getClassName());
        assertEquals("Alice", open.getStringExtra("tv_Name"));
        assertEquals(TELEGRAM, open.getStringExtra("pack"));
        // selection acts on the refreshed list; a closed screen no longer refreshes
        list.getChildAt(0).findViewById(R.id.list).performLongClick();
        assertEquals("1 selected", actionTitle(activity));
        // Still the two chats from before Dave's message.
        assertEquals(2, closed.get().adapter.getItemCount());

        // A package with no stored chats shows the empty view.
        ActivityOtherAppChat empty = openChats("com.example.quiet");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void chatViewShowsMessagesInOrderAndDeletesTheSelected() throws Exception {
        captureConversation();
        ActivityViewChat activity = Robolectric.buildActivity(ActivityViewChat.class, new Intent(app, ActivityViewChat.class)
                .putExtra("tv_Name", "Alice").putExtra("pack", TELEGRAM)).setup().get();
        RecyclerView list = activity.findViewById(R.id.RV_Chats);
        Device.waitUntil(() -> list.getAdapter() != null);
        assertEquals("hi", rowText(list, 0, R.id.messageText));
        assertEquals("how are you", rowText(list, 1, R.id.messageText));

        // A long click starts the selection; selectAll extends it to both messages. Delete removes
        // them from the list and the store, leaves Bob's chat alone, and ends the selection.
        list.getChildAt(0).performLongClick();
        assertEquals("1 selected", actionTitle(activity));
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.selectAll));
        assertEquals("2 selected", actionTitle(activity));
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.delete));
        assertEquals(0, Device.laidOut(list).getAdapter().getItemCount());
        assertTrue(store.getMessages("Alice", TELEGRAM).isEmpty());
        assertEquals(List.of("yo"), texts(store.getMessages("Bob", TELEGRAM)));
        assertEquals(null, actionTitle(activity));
    }

    @Test
    public void chatListDeletesTheSelectedChatsAfterConfirmation() throws Exception {
        captureConversation();
        ActivityOtherAppChat activity = openChats(TELEGRAM);
        RecyclerView list = activity.findViewById(R.id.rv_chats);
        Device.laidOut(list).getChildAt(0).findViewById(R.id.list).performLongClick();
        assertEquals("1 selected", actionTitle(activity));
        // In this screen the action_share item selects every chat, as the title goes from 1 to 2
        // selected.
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_share));
        assertEquals("2 selected", actionTitle(activity));

        // action_copy asks for confirmation in a dialog; the negative button leaves both chats in
        // the store.
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_copy));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.waitUntil(() -> true);
        assertEquals(2, store.getChats(TELEGRAM).size());

        // The positive button deletes every selected chat, empties the list and shows the empty
        // view.
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_copy));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitUntil(() -> true);
        assertTrue(store.getChats(TELEGRAM).isEmpty());
        assertEquals(0, Device.laidOut(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void whatsAppChatsTabListsItsChats() {
        captureConversation();
        ActivityWhatsApp activity = Robolectric.buildActivity(ActivityWhatsApp.class,
                new Intent(app, ActivityWhatsApp.class).putExtra("pack", WHATSAPP)).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout_WhatsAppTab);
        assertEquals("Chats", tabs.getTabAt(0).getText().toString());
        assertEquals("Media", tabs.getTabAt(1).getText().toString());
        assertEquals("Status", tabs.getTabAt(2).getText().toString());
        // The Chats tab at position 0 is the page shown first.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager_WhatsAppTabs)).getCurrentItem());

        RecyclerView chats = activity.findViewById(R.id.chatsList);
        // Carol is the only chat stored for WhatsApp.
        assertEquals("Carol", rowText(chats, 0, R.id.tv_name));
        // Here the row itself takes the click, unlike the R.id.list view in the other apps' chat
        // list.
        chats.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityViewChat.class.getName(), open.getComponent().getClassName());
        assertEquals("Carol", open.getStringExtra("tv_Name"));
        assertEquals(WHATSAPP, open.getStringExtra("pack"));
    }
}
