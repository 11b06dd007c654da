/*
 * Thin wrappers over Android logging and toasts: ZTLog's out and i both log at info, and d without
 * a tag uses the fixed tag "giant".
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ZTGiantCommonUtils {

    public static class ZTLog {
        private static final String TAG = "giant";

        public static void out(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void d(String msg) {
            Log.d(TAG, msg);
        }

        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

    public static class ZTToast {
        public static void showShort(Context context, String msg) {
            // Toast.makeText needs a thread with a Looper, so call this from the main thread.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
