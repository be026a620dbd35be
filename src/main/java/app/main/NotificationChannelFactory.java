/*
 * Builds a NotificationChannel by passing the given id, name and importance straight through.
 */
package app.main;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
