// Stand-in for the store's billing SDK: its screen helper (obfuscated name kept).
package com.xiaomi.billingclient.j;

import android.content.Context;
import android.content.res.Resources;

import com.xiaomi.billingclient.util.DeviceUtil;

public class d {

    /** Status bar height in pixels: the floating ball is kept below it. */
    public static int e() {
        return systemDimen("status_bar_height");
    }

    /** Navigation bar height in pixels: the floating ball is kept above it. */
    public static int c() {
        return systemDimen("navigation_bar_height");
    }

    /** Screen height in pixels. */
    public static int c(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean g(Context context) {
        return DeviceUtil.isLandscape(context);
    }

    private static int systemDimen(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
