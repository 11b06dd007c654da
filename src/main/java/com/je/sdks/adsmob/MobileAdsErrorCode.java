/*
 * Status codes sent to Unity with each rewarded-ad result; zero means the reward was earned.
 */
package com.je.sdks.adsmob;

public class MobileAdsErrorCode {
    public static final int SUCESS = 0;
    public static final int SDK_INIT_ERROR = 1001;
    public static final int SDK_VIEW_TIME_SHORT = 1002;
    public static final int SDK_AD_FAILED_LOAD = 1003;
    public static final int SDK_AD_FAILED_SHOW = 1004;
    public static final int SDK_AD_WAIT_LOAD = 1005;
}
