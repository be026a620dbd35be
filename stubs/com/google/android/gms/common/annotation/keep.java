/*
 * Stand-in for the outside start-up hook that ActivityMain calls first in onCreate; its own code
 * can't be had here. It only hands the start-up Event to an activity that is an EventListener,
 * once the activity's onCreate has finished.
 */
package com.google.android.gms.common.annotation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import events.Event;
import events.EventListener;

public final class keep {
    private keep() {
    }

    public static void get(Activity activity) {
        if (activity instanceof EventListener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ((EventListener) activity).onEvent(new Event());
                }
            });
        }
    }
}
