package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Plug-in start at init. The SDK reaches each optional plug-in by name where it uses it, and this
 * build holds none that starts here.
 */
public class PluginUtils {

    public static void doPlugin(Activity activity, String gameId, boolean isLandscape) {
        Log.i("PluginUtils", "doPlugin game " + gameId + ", landscape " + isLandscape);
    }
}
