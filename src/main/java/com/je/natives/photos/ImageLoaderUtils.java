package com.je.natives.photos;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Whether an image may still be loaded for a context: not for an activity that is finishing or gone.
 */
public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
