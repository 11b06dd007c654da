/*
 * Unlike MAX, nothing is fetched or rendered, and both activity arguments are ignored. Each ad
 * names its network as AppLovin and has a null waterfall. Its request latency is counted from the
 * last loadAd to when the callback runs, so an ad from showAd reports load-to-show time.
 */
package com.applovin.mediation.ads;

/*
 * Stand-in for AppLovin MAX's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd), one per ad
 * unit. The ad service is not part of this build: a load for an ad unit id makes the ad ready (an
 * empty id fails), and showing a ready ad plays through on the main thread: displayed, rewarded
 * (1), hidden. Showing uses the ad up; showing one that is not ready fails.
 */

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready = false;
    private long loadStart;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ads.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            ads.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        loadStart = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error(-1, "Invalid ad unit id"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(ad());
        });
    }

    public void showAd(Activity activity) {
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            MaxAd ad = ad();
            if (!wasReady) {
                listener.onAdDisplayFailed(ad, error(-24, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onUserRewarded(ad, new MaxReward() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getLabel() {
                    return "reward";
                }
            });
            listener.onAdHidden(ad);
        });
    }

    private MaxAd ad() {
        final long latency = System.currentTimeMillis() - loadStart;
        return new MaxAd() {
            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public MaxAdWaterfallInfo getWaterfall() {
                return null;
            }

            @Override
            public long getRequestLatencyMillis() {
                return latency;
            }
        };
    }

    private MaxError error(final int code, final String message) {
        final long latency = System.currentTimeMillis() - loadStart;
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String getAdLoadFailureInfo() {
                return message;
            }

            @Override
            public MaxAdWaterfallInfo getWaterfall() {
                return null;
            }

            @Override
            public long getRequestLatencyMillis() {
                return latency;
            }
        };
    }
}
