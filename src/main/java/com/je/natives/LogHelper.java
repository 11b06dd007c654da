package com.je.natives;

import android.util.Log;

import com.je.config.GameConstants;

/**
 * Log helpers of the native side; the one-argument forms use the shared tag.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.i(GameConstants.TAG, msg);
    }

    public static void logD(String msg) {
        Log.d(GameConstants.TAG, msg);
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logE(String msg) {
        Log.e(GameConstants.TAG, msg);
    }
}
