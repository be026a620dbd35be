/*
 * Runs once per process, before other components. onCreate opens the preferences that the static
 * getters and setters use, and on API 26+ it registers the notification channel. Each folder kind
 * has its own key, and a getter returns an empty string until its setter has stored a URI.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import app.main.NotificationChannelFactory;

/**
 * Holds the tree URIs of the folders the user granted, kept across restarts in
 * SharedPreferences, and creates the notification channel.
 */
public class ApplicationClass extends Application {
    public static final String channelId = "deleted_media";

    /**
     * Static and set only in onCreate, so the accessors work from any class but would fail before
     * the application is created.
     */
    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("folder_uris", Context.MODE_PRIVATE);
        // Notification channels exist only from API 26 (O); below that level the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    NotificationChannelFactory.createChannel(channelId, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static String get(String key) {
        return preferences.getString(key, "");
    }

    private static void set(String key, String uri) {
        // apply writes to disk in the background, but get sees the new value at once.
        preferences.edit().putString(key, uri).apply();
    }

    public static String getStatusDirUri() {
        return get("statusDir");
    }

    public static void setStatusDirUri(String uri) {
        set("statusDir", uri);
    }

    public static String getStatusBusinessDirUri() {
        return get("statusBusinessDir");
    }

    public static void setStatusBusinessDirUri(String uri) {
        set("statusBusinessDir", uri);
    }

    public static String getDocumentDirUri() {
        return get("documentDir");
    }

    public static void setDocumentDirUri(String uri) {
        set("documentDir", uri);
    }

    public static String getDocumentBusinessDirUri() {
        return get("documentBusinessDir");
    }

    public static void setDocumentBusinessDirUri(String uri) {
        set("documentBusinessDir", uri);
    }
}
