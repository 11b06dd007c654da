package com.facebook.appevents;

/*
 * Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger). The events
 * service is not part of this build: each event is printed and counted in the app's preferences
 * ("com.facebook.appevents", one count per event name).
 */

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class AppEventsLogger {
    public static final String EVENT_ACTIVATED_APP = "fb_mobile_activate_app";
    private final SharedPreferences counts;

    private AppEventsLogger(Context context) {
        counts = context.getApplicationContext().getSharedPreferences("com.facebook.appevents", Context.MODE_PRIVATE);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Application application) {
        newLogger(application).logEvent(EVENT_ACTIVATED_APP);
    }

    public void logEvent(String eventName) {
        System.out.println("[Facebook app event] " + eventName);
        counts.edit().putInt(eventName, counts.getInt(eventName, 0) + 1).apply();
    }
}
