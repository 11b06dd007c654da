package com.facebook;

/*
 * Stand-in for the Facebook SDK's entry (com.facebook.FacebookSdk). The Facebook services are not
 * part of this build: the SDK keeps the app id and the app context, where the signed-in session is
 * kept (preferences "com.facebook.session").
 */

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static String applicationId;
    private static Context applicationContext;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void fullyInitialize() {
        if (applicationContext == null) {
            throw new FacebookException("sdkInitialize must be called first");
        }
    }

    static SharedPreferences session() {
        if (applicationContext == null || applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("The SDK has not been initialized with an app id");
        }
        return applicationContext.getSharedPreferences("com.facebook.session", Context.MODE_PRIVATE);
    }
}
