/*
 * Keeps one SharedPreferences in a static field for int and long values. Every getter and setter
 * resolves it through preferences() on each call. When none is available, getters return the
 * default and setters skip the write.
 */
package com.je.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.je.config.GameConstants;
import com.je.game.JeGlobal;
import com.unity3d.player.UnityPlayer;

/**
 * Static access to one preference file. JeMainActivity hands in its "VersionUpdateState" file;
 * without that, the same file of the running game activity is used.
 */
public class SharePreferenceUtils {
    private static SharedPreferences sPreferences;

    public static void setDefaultPreference(Context context, SharedPreferences preferences) {
        sPreferences = preferences;
    }

    private static SharedPreferences preferences() {
        // This fallback applies only while no file has been handed in and a Unity activity exists;
        // it is fetched on each call and never stored.
        if (sPreferences == null && UnityPlayer.currentActivity != null) {
            return JeGlobal.getSharedPreferences(GameConstants.PREFKEY_VERSIONUPDATESTATE, Context.MODE_PRIVATE);
        }
        return sPreferences;
    }

    public static int getPrefInt(String key, int defValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public static void setPrefInt(String key, int value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            // apply writes to disk asynchronously, but a read right after already sees the new
            // value in memory.
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static long getPrefLong(String key, long defValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defValue : preferences.getLong(key, defValue);
    }

    public static void setPerfLong(String key, long value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }
}
