/*
 * Numbered stages of the rewarded-ad lifecycle, from SDK start through load, display, click, close
 * and reward; each is reported to Unity as its decimal string, and a load failure also as
 * 5_code_message.
 */
package com.je.sdks.applovin;

public class ApplovinAdsStepCode {
  public static final int START_INIT = 1;
  public static final int INIT_COMPLETE = 2;
  public static final int START_LOAD_ADS = 3;
  public static final int ADS_LOAD_SUCCESS = 4;
  public static final int ADS_LOAD_FAIL = 5;
  public static final int BEFORE_DISPLAY_CHECK = 6;
  public static final int START_DISPLAY_ADS = 7;
  public static final int DISPLAY_ADS_SUCCESS = 8;
  public static final int DISPLAY_ADS_FAIL = 9;
  public static final int CLICK_ADS = 10;
  public static final int DISPLAY_ADS_END = 11;
  public static final int GOT_REWARD = 12;
}
