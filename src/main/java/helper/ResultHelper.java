/*
 * Restarts ServiceReadNotification for the given activity: it builds an intent for the service
 * from the application context, stops the service, and then starts it again.
 */
package helper;

import android.app.Activity;
import android.content.Intent;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;

public class ResultHelper implements ServiceHelper {
    private final Activity activity;

    public ResultHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void restart() {
        Intent service = new Intent(activity.getApplicationContext(), ServiceReadNotification.class);
        activity.stopService(service);
        activity.startService(service);
    }
}
