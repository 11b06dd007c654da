package com.je.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Restarts the game after a hot update: the launcher starts in a fresh task and this process ends.
 */
public class AppUtils {

    public static void flashToRestartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
