/*
 * Tracks live activities in a list and the latest top activity by weak reference. The
 * package-private add, remove, set and clear methods are fed by lifecycle callbacks, and the
 * public methods read what those callbacks recorded.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityUtils {
    /**
     * A weak reference, so a stale top entry doesn't keep a destroyed activity in memory.
     */
    private static WeakReference<Activity> top = new WeakReference<Activity>(null);
    /**
     * Copy-on-write: finishActivity iterates over a snapshot, so removals made while it loops
     * don't disturb the loop.
     */
    private static final List<Activity> alive = new CopyOnWriteArrayList<Activity>();

    static void addActivity(Activity activity) {
        alive.add(activity);
    }

    static void removeActivity(Activity activity) {
        alive.remove(activity);
    }

    /**
     * Finishes every live activity of the given class.
     */
    public static void finishActivity(Class<? extends Activity> clazz) {
        for (Activity activity : alive) {
            // Matches the exact class only, so subclasses are left running; activities already
            // finishing are skipped.
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    static void setTopActivity(Activity activity) {
        top = new WeakReference<Activity>(activity);
    }

    static void clearTopActivity(Activity activity) {
        // Clears only when the activity leaving is still the top one, so a newer top recorded
        // earlier is kept.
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
