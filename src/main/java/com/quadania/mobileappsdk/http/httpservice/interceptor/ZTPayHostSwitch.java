/*
 * Maps the configured order-creation host to the fixed backup PAY_BACKUPHOST and leaves any other
 * host unchanged.
 */
package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTConsts;

public class ZTPayHostSwitch {

    public final static String PAY_BACKUPHOST = "pay-sdk.vendor.example";

    private ZTPayHostSwitch() {

    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static ZTPayHostSwitch INSTANCE = new ZTPayHostSwitch();
    }

    public static ZTPayHostSwitch getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isPayHost(String host) {
        return TextUtils.equals(host, ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST);
    }

    /**
     * E.g. the value of CONFIG_V4_CREATE_ORDER_HOST yields pay-sdk.vendor.example; any other host
     * is returned as given.
     */
    public String getPayHost(String host) {
        if(TextUtils.equals(host, ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST)){
            return PAY_BACKUPHOST;
        }else {
            return host;
        }
    }
}
