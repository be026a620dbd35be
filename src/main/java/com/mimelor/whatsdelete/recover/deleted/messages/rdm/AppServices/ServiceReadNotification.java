/*
 * Runs as the system's notification listener. onCreate opens ChatStore and starts both media
 * watchers. Each posted notification then passes a package filter and an empty-text check; its
 * title and text are stored as one message, and a local refresh broadcast names the package.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimelor.whatsdelete.recover.deleted.messages.recovery.WhatsAppRecovery.watchers.MediaFileWatcher;

import database.ChatStore;
import mediaobserver.MediaWatcher;

/**
 * Keeps every message that a notification of a monitored app shows, and starts the media
 * watchers.
 */
public class ServiceReadNotification extends NotificationListenerService {
    private ChatStore chatStore;

    @Override
    public void onCreate() {
        super.onCreate();
        chatStore = new ChatStore(this);
        new MediaFileWatcher(getApplicationContext()).startWatchingFolders();
        new MediaWatcher(getApplicationContext()).watchMediaFolders();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        String packageName = notification.getPackageName();
        // The monitored list is read from the database on every notification, so a package that is
        // added or removed takes effect with no restart.
        if (!chatStore.getPackages().contains(packageName)) {
            return;
        }
        Bundle extras = notification.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // The messages table declares name and message NOT NULL, and the title becomes the chat
        // name that ChatStore groups by.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }
        chatStore.saveMessage(packageName, title.toString(), text.toString(), notification.getPostTime());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh").putExtra("refresh", packageName));
    }
}
