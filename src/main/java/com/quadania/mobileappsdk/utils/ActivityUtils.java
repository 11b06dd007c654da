package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.lang.ref.WeakReference;

public class ActivityUtils {
    private static WeakReference<Activity> top = new WeakReference<Activity>(null);

    static void setTopActivity(Activity activity) {
        top = new WeakReference<Activity>(activity);
    }

    static void clearTopActivity(Activity activity) {
        if (top.get() == activity) {
            top.clear();
        }
    }

    /**
     * @return the activity last created or resumed, as Utils.init's callbacks saw it, or null
     */
    public static Activity getTopActivity() {
        return top.get();
    }

    public static void setRequestedOrientation(Activity activity, boolean isLandscape) {
        activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
