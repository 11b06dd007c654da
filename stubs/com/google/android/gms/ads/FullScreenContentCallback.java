package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads' full-screen ad callback (com.google.android.gms.ads.FullScreenContentCallback).
 */

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
