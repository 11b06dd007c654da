/*
 * Builds the identity sent with SDK requests: a random per-install id kept in ZTSharedPrefs, and
 * the X-CLIENT-INFO JSON header that ZTBaseUtils.callService adds. initDeviceInfo gives
 * ZTDeviceInfo its context and creates the id early.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device id and the client-info header sent with the SDK's requests.
 */
public class ZTDeviceUtil {
    private static final String UDID_KEY = "giant_device_udid";

    public static void initDeviceInfo(Activity activity) {
        ZTDeviceInfo.getInstance().setContext(activity);
        getDeviceUdid(activity);
    }

    /**
     * A random id made on first use and kept in the SDK's preferences.
     */
    public static synchronized String getDeviceUdid(Context context) {
        // The prefs return "" for a missing key, which marks first use; synchronized keeps two
        // first calls from storing different ids.
        String udid = ZTSharedPrefs.getString(context, UDID_KEY);
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            // apply writes in the background, but this process reads the new value at once.
            ZTSharedPrefs.putPair(context, UDID_KEY, udid);
        }
        return udid;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The X-CLIENT-INFO header: device, os, sdk and game fields as JSON.
     */
    public static String getClientInfo() {
        JSONObject info = new JSONObject();
        try {
            IZTLibBase base = IZTLibBase.getInstance();
            info.put("os_type", "android");
            info.put("os_version", getOsVersion());
            info.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            // Without an IZTLibBase instance the id, sdk version and channel go out as "".
            info.put("device_udid", base == null ? "" : getDeviceUdid(base.getContext()));
            info.put("sdk_version", base == null ? "" : base.getFrameworkVersion());
            info.put("channel_id", base == null ? "" : String.valueOf(base.getPlatform()));
            info.put("game_id", ZTGiantTools.getGameId());
        } catch (Throwable e) {
            // A failure stops filling, so the header carries only the fields put before it.
            e.printStackTrace();
        }
        return info.toString();
    }

    public static Map<String, Object> requestHeader() {
        Map<String, Object> header = new HashMap<String, Object>();
        header.put("X-CLIENT-INFO", getClientInfo());
        return header;
    }
}
