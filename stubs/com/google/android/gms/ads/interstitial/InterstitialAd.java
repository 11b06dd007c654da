package com.google.android.gms.ads.interstitial;

/*
 * Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads.interstitial.InterstitialAd).
 * A request with an ad unit id loads an ad (without one it fails with code 1), and showing it plays
 * through on the main thread: shown, then dismissed. An ad shows once.
 */

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static final String DOMAIN = "com.google.android.gms.ads";
    private FullScreenContentCallback callback;
    private boolean shown = false;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id.", DOMAIN));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final boolean again = shown || activity == null;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad could not be shown again.", DOMAIN));
            } else {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
