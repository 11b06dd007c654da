/*
 * Singleton that switches an activity's window to full screen: it hides the status bar, lays
 * content into a display cut-out where the Android version supports it, and hides the navigation
 * bar.
 */
package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen set-up for screens on devices with a display cut-out.
 */
public class ZTNotchTools {
    private static final ZTNotchTools fullScreenTools = new ZTNotchTools();

    public static ZTNotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    /**
     * Full screen without the status bar, drawing into the cut-out area.
     */
    public void fullScreenDontUseStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists only from API 28; short-edges lets content extend into
        // a cut-out on the screen's short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        // Immersive sticky lets a swipe show the bars briefly before they hide again; this call
        // replaces every UI visibility flag set earlier.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
