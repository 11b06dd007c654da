/*
 * Opens store pages and links through start, which checks that some activity resolves the intent
 * before launching it and reports success as a boolean. The Google Play and TapTap helpers use
 * that boolean to fall back to a web page when the app route fails; jumpURL has no fallback.
 */
package com.je.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.je.natives.LogHelper;

/**
 * Store pages of this app and plain links.
 */
public class MarketUtils {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private static final String TAPTAP_GLOBAL_PACKAGE = "com.taptap.global";

    /**
     * Without the store's review library the review is asked for on the store page itself.
     */
    public static void inAppReviewGooglePlay(Activity activity, Context context) {
        // The activity is used only when context is null.
        jumpGooglePlay(context != null ? context : activity);
    }

    /**
     * The positive button opens the Play page; the negative one only closes the dialog, since it
     * has no listener.
     */
    public static void jumpGoogleAppScoreByTip(Activity activity, String title, String tips, String positive, String negative) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(tips)
                .setPositiveButton(positive, (dialog, which) -> jumpGooglePlay(activity))
                .setNegativeButton(negative, null)
                .show();
    }

    /**
     * The store app when it is installed, else the store's web page.
     */
    public static void jumpGooglePlay(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Pinning the package makes the intent resolve only when that store app is installed, so
        // start fails and the web URL is tried instead.
        intent.setPackage(GOOGLE_PLAY_PACKAGE);
        if (!start(context, intent)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public static void jumpTapTapGlobal(Context context) {
        // Null when the TapTap app is not installed, which leads straight to the web site.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(TAPTAP_GLOBAL_PACKAGE);
        if (intent == null || !start(context, intent)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.io/")));
        }
    }

    public static void jumpURL(String url, Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            LogHelper.logE("no activity for " + intent);
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogHelper.logE("start " + intent + " : " + e);
            return false;
        }
    }
}
