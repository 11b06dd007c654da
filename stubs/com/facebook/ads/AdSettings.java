package com.facebook.ads;

/*
 * Stand-in for Meta Audience Network's settings (com.facebook.ads.AdSettings), which AppLovin's
 * adapter for that network reads: here only the data processing options are kept.
 */

public class AdSettings {
    private static String[] dataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options == null ? new String[0] : options.clone();
    }
}
