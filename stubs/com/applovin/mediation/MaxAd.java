package com.applovin.mediation;

/*
 * Stand-in for AppLovin MAX's ad (com.applovin.mediation.MaxAd); the ad service is not part of this build.
 */

public interface MaxAd {
    String getNetworkName();

    String getAdUnitId();

    MaxAdWaterfallInfo getWaterfall();

    long getRequestLatencyMillis();
}
