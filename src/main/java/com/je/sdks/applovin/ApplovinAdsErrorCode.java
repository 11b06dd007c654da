/*
 * Result codes: negative ones are sent to Unity as step reports when a readiness check fails,
 * while SUCCESS and the 1000-range codes feed the rewarded-ad result routine.
 */
package com.je.sdks.applovin;

public class ApplovinAdsErrorCode {
  public static final int SUCCESS = 0;
  public static final int SDK_NOT_INIT = -1;
  public static final int ADS_NOT_INIT = -2;
  public static final int ADS_NOT_READY = -3;
  public static final int ADS_DISPLAY_EXCEPTION = -4;
  public static final int STOP_LOAD_ADS = -5;

  public static final int SDK_INIT_ERROR = 1001;
  public static final int SDK_VIEW_TIME_SHORT = 1002;
  public static final int SDK_AD_FAILED_LOAD = 1003;
  public static final int SDK_AD_FAILED_SHOW = 1004;
}
