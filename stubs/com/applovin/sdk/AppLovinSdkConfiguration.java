package com.applovin.sdk;

/*
 * Stand-in for AppLovin's SDK configuration result (com.applovin.sdk.AppLovinSdkConfiguration).
 */

public class AppLovinSdkConfiguration {
}
