/*
 * Singleton that swaps the configured data-collection host for a fixed backup host and returns any
 * other host unchanged.
 */
package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;

/**
 * Maps the data-collection host to its backup host, as ZTPayHostSwitch does for the order host.
 */
public class ZTDataHostSwitch {

    public final static String DATA_BACKUPHOST = "stat.sdk.mobile-vendor.example";

    private static final ZTDataHostSwitch INSTANCE = new ZTDataHostSwitch();

    public static ZTDataHostSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isDataCollectHost(String host) {
        // Compares against the current value of the mutable DATA_COLLECT_HOST, and is never true
        // for the backup host, so an already switched host passes through as it is.
        return TextUtils.equals(host, GADCUploader.DATA_COLLECT_HOST) && !TextUtils.equals(host, DATA_BACKUPHOST);
    }

    public String getDataCollectHost(String host) {
        return isDataCollectHost(host) ? DATA_BACKUPHOST : host;
    }
}
