/*
 * Posts one high-priority notification titled with the app name. Tapping it opens ActivityMain
 * with the boolean extra notification set to true, and the notification then dismisses itself. Any
 * exception is printed and swallowed, so a failed post does not reach the caller.
 */
package app.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.ActivityMain;


public class NotificationHelper {

    public void showNotification(Context context, String messageText, String appName) {
        try {
            Intent intent = new Intent(context, ActivityMain.class);
            intent.putExtra("notification", true);

            PendingIntent pendingIntent;
            // From API 31 the platform requires a mutability flag, so FLAG_IMMUTABLE is used
            // there; older versions use FLAG_ONE_SHOT, which lets the intent fire once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            // The builder uses the channel id held by ApplicationClass; on API 26 and up a channel
            // with that id must already be registered for the notification to appear.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ApplicationClass.channelId)
                    .setContentTitle(appName)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPriority(5);
            }

            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0, like request code 0 above, means each call replaces the notification
            // from the previous call.
            manager.notify(0, builder.build());

            Log.d("notisendlog", "snd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
