package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads' request (com.google.android.gms.ads.AdRequest). A device is a
 * test device when the MD5 of its Android id, in capitals, is among the configured test ids.
 */

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public class AdRequest {

    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        try {
            String androidId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"));
            String id = String.format("%032X", new BigInteger(1, digest));
            return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(id);
        } catch (Exception e) {
            return false;
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
