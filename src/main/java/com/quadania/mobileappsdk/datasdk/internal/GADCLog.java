/*
 * Writes an error and its throwable to the Android log, tag GADC.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Log;

public class GADCLog {
    private static final String TAG = "GADC";

    public static void e(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
