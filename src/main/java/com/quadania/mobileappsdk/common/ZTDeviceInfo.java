/*
 * Gives device fields as strings, each falling back to "" rather than null or an exception when
 * the value can't be read. One eagerly made instance holds the application context; a method that
 * needs it takes it from IZTLibBase when setContext has not run yet.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device fields sent with login and order requests. ZTDeviceUtil.initDeviceInfo gives it the context.
 */
public class ZTDeviceInfo {
    private static final ZTDeviceInfo instance = new ZTDeviceInfo();
    private Context context;

    public static ZTDeviceInfo getInstance() {
        return instance;
    }

    void setContext(Context context) {
        // Keeping the application context avoids holding an activity in this long-lived instance.
        this.context = context.getApplicationContext();
    }

    private Context context() {
        // With no context set and no IZTLibBase instance this returns null.
        if (context == null && IZTLibBase.getInstance() != null) {
            setContext(IZTLibBase.getInstance().getContext());
        }
        return context;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * @return the first non-loopback IPv4 address, or ""
     */
    public String getAppIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Four raw bytes means IPv4, so 16-byte IPv6 addresses are passed over;
                    // interfaces are tried in the order the system lists them.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as the system listing no interfaces, ends the search with "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return the first hardware address found, or "" (apps can't read it from Android 6 on)
     */
    public String getAppMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // %02x prints each byte as two lowercase hex digits, negative bytes
                        // included, and a colon goes before every byte but the first:
                        // {0x02,0xab,...} gives "02:ab:...".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAppVersionName() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (Throwable e) {
            // Any failure, including a missing context, gives "".
            return "";
        }
    }
}
