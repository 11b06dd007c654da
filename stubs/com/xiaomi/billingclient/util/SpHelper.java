// Stand-in for the store's billing SDK: its stored values (one preferences file).
package com.xiaomi.billingclient.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("iap_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
