package com.applovin.sdk;

/*
 * Stand-in for AppLovin's SDK start settings (com.applovin.sdk.AppLovinSdkInitializationConfiguration).
 * The stand-in serves no test ads of its own, so the test device ids have no use here.
 */

import android.content.Context;

import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public static class Builder {
        private final String sdkKey;

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> ids) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(sdkKey);
        }
    }
}
