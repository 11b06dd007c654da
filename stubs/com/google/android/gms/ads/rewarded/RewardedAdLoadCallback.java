package com.google.android.gms.ads.rewarded;

/*
 * Stand-in for Google Mobile Ads' rewarded ad load callback.
 */

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
