package com.applovin.mediation;

/*
 * Stand-in for AppLovin MAX's error (com.applovin.mediation.MaxError).
 */

public interface MaxError {
    int getCode();

    String getMessage();

    String getAdLoadFailureInfo();

    MaxAdWaterfallInfo getWaterfall();

    long getRequestLatencyMillis();
}
