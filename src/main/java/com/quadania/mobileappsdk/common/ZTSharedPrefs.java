/*
 * Reads and writes one private preferences file by key; a missing key reads as "" or false, so an
 * empty string can't be told from an unset one.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences.
 */
public class ZTSharedPrefs {
    private static final String PREFS_NAME = "giant_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putPair(Context context, String key, String value) {
        // apply saves in the background, so the write may not be on disk when this returns, though
        // later reads in this process see it.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putPair(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
