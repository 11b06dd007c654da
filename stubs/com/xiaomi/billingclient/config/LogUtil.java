// Stand-in for the store's billing SDK: its log setting.
package com.xiaomi.billingclient.config;

public class LogUtil {
    public static boolean DEBUG = false;
}
