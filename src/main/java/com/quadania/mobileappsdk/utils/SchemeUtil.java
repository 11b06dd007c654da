package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.Intent;

public class SchemeUtil {

    /**
     * @return whether an installed app opens the URL (an app scheme or an intent: URI)
     */
    public static boolean isValidForScheme(Context context, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            return context.getPackageManager().resolveActivity(intent, 0) != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
