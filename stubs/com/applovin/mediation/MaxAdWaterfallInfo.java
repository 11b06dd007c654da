package com.applovin.mediation;

/*
 * Stand-in for AppLovin MAX's waterfall report (com.applovin.mediation.MaxAdWaterfallInfo).
 */

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    String getTestName();

    long getLatencyMillis();

    List<MaxNetworkResponseInfo> getNetworkResponses();
}
