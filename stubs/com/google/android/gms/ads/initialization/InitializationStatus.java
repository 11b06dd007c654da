package com.google.android.gms.ads.initialization;

/*
 * Stand-in for Google Mobile Ads' initialisation result (com.google.android.gms.ads.initialization.InitializationStatus).
 */

public class InitializationStatus {
}
