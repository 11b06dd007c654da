// Stand-in for the store's billing SDK: its log helper.
package com.xiaomi.billingclient.util;

import android.util.Log;

public class ActivityUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
