package com.google.android.gms.ads.rewarded;

/*
 * Stand-in for Google Mobile Ads' rewarded ad (com.google.android.gms.ads.rewarded.RewardedAd).
 * The ad service is not part of this build: a request with an ad unit id loads an ad (without one it
 * fails with code 1, invalid request), and showing it plays through on the main thread: shown, one
 * reward, dismissed. An ad shows once.
 */

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final String DOMAIN = "com.google.android.gms.ads";
    private FullScreenContentCallback callback;
    private boolean shown = false;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id.", DOMAIN));
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown || activity == null) {
            main.post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 4,
                            shown ? "The ad has already been shown." : "No activity to show the ad.", DOMAIN));
                }
            });
            return;
        }
        shown = true;
        main.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (listener != null) listener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            });
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
