// Stand-in for the store's billing SDK: its window helper for the store's screens (obfuscated
// name kept).
package com.xiaomi.billingclient.j;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.billingclient.core.AppInfo;

public class a {

    /** Turns the screen to the orientation the game set with setScreenOrientation. */
    public static void c(Activity activity) {
        int orientation = AppInfo.getInstance().getOrientation();
        if (orientation == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /** Full screen without a title bar, as the game runs. */
    public static void b(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
