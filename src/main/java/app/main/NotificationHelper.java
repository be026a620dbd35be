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
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.ActivityMain;

import resources.DrawableIds;

public class NotificationHelper {

    public void showNotification(Context context, String messageText, String appName) {
        try {
            Intent intent = new Intent(context, ActivityMain.class);
            intent.putExtra("notification", true);

            PendingIntent pendingIntent;
            // Android 12 and later require an explicit mutability flag on every PendingIntent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                // Request code 0 with the same intent reuses one PendingIntent across
                // notifications.
                pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ApplicationClass.channelId)
                    .i(appName)
                    .t(DrawableIds.appIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.appIcon))
                    .e(true)
                    .r(1)
                    .h(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.r(5);
            }

            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each notification replace the previous one instead of stacking.
            manager.notify(0, builder.b());

            Log.d("notisendlog", "snd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
