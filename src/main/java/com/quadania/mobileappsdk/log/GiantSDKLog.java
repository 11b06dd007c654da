/*
 * Singleton wrapper over android.util.Log: the one-argument d and i log under the fixed tag
 * GiantSDK, while the two-argument methods log under the caller's tag at debug, info, verbose or
 * error level.
 */
package com.quadania.mobileappsdk.log;

import android.util.Log;

/**
 * The SDK's log.
 */
public class GiantSDKLog {
    private static final String TAG = "GiantSDK";
    private static final GiantSDKLog instance = new GiantSDKLog();

    public static GiantSDKLog getInstance() {
        return instance;
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
