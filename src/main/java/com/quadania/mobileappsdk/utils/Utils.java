/*
 * Stores the application once and registers lifecycle callbacks on it that keep ActivityUtils'
 * activity list and top activity current. Creation adds an activity and marks it as top, resume
 * marks it as top, and destruction removes it and clears it. getApp returns null until init has
 * accepted a context.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the application and, through its activity callbacks, the activity on top.
 */
public class Utils {
    private static Application app;

    public static synchronized void init(Context context) {
        // Returns early when this application is already held, so the callbacks are not registered
        // twice, or when the application context is not an Application instance.
        if (app == context.getApplicationContext() || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityUtils.addActivity(activity);
                ActivityUtils.setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityUtils.setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityUtils.removeActivity(activity);
                ActivityUtils.clearTopActivity(activity);
            }
        });
    }

    public static Application getApp() {
        return app;
    }
}
