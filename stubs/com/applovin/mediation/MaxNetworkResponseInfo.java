package com.applovin.mediation;

/*
 * Stand-in for AppLovin MAX's per-network response (com.applovin.mediation.MaxNetworkResponseInfo).
 */

import android.os.Bundle;

public interface MaxNetworkResponseInfo {
    String getMediatedNetwork();

    String getAdLoadState();

    long getLatencyMillis();

    Bundle getCredentials();

    MaxError getError();
}
