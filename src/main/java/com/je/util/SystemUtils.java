/*
 * Stateless queries of the package manager, connectivity, telephony and activity services, each
 * returning a plain string or number. The network type comes from the NetworkInfo API. It checks
 * for a connection first, then for Wi-Fi, then maps the cellular subtype to a generation label.
 */
package com.je.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Installed apps, network and memory facts.
 */
public class SystemUtils {

    /**
     * The package names among keys that are installed, joined by ",". Example: {"a.b", "c.d"}
     * with only c.d installed gives "c.d".
     */
    public static String checkAppInstalled(String[] keys, Activity activity) {
        PackageManager pm = activity.getPackageManager();
        StringBuilder installed = new StringBuilder();
        for (String key : keys) {
            // Null and empty names are skipped, so they never appear in the result.
            if (key == null || key.isEmpty()) {
                continue;
            }
            try {
                // Throws NameNotFoundException for a missing package; on Android 11 and later,
                // packages not visible to this app through its manifest queries also count as
                // missing.
                pm.getPackageInfo(key, 0);
                // A comma goes only between names, so e.g. {"a.b", "c.d", "e.f"} with a.b and e.f
                // installed gives "a.b,e.f".
                if (installed.length() > 0) {
                    installed.append(',');
                }
                installed.append(key);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed.toString();
    }

    /**
     * "none", "wifi", "2g", "3g", "4g", "5g", or "mobile" for another cellular type.
     */
    public static String getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Also covers a missing connectivity service.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any other connected type, such as Ethernet, goes through the subtype switch below; an
        // unmatched subtype gives "mobile".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // Gives an empty string, not null, when telephony is absent.
        return name == null ? "" : name;
    }

    /**
     * Available memory in bytes.
     */
    public static long getAvailMemory(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills availMem with the system's available memory, not this app's usage.
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
