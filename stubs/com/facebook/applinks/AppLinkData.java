package com.facebook.applinks;

/*
 * Stand-in for the Facebook SDK's deferred app links (com.facebook.applinks.AppLinkData). No ad
 * campaign brought this install here, so the answer, given off the main thread, is no link.
 */

import android.content.Context;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        new Thread(() -> handler.onDeferredAppLinkDataFetched(null), "AppLinkData").start();
    }
}
