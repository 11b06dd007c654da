/*
 * Loads the share config asset into the shared mapHashMap: platform class name to a map of its
 * settings as strings. startThread loads it, if it is still empty, under a lock on that map. It
 * then takes the sorted platform list from MPlatformReflect into this instance's array.
 * getMPlatform searches that array by platform name until stopThread empties it again. getSortId
 * in MPlatform and loadLocalHashData read their settings from the same map.
 */
package com.evvenia.gup.sharesdk.controller;

import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.CloseUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the share platforms the share config asset names (evvenia_share_config.json: platform
 * class name to its settings) from startThread to stopThread.
 */
public class MPlatformHandlImpl {
    private static final String TAG = "GiantSDKSocialBase";
    private static final String CONFIG_ASSET = "evvenia_share_config.json";
    /**
     * Platform class name (e.g. "MPlatformTT") to its settings (e.g. "MSortId").
     */
    public static final Map<String, Map<String, String>> mapHashMap = new LinkedHashMap<String, Map<String, String>>();
    /**
     * Starts empty, so lookups before startThread, or after stopThread, find nothing.
     */
    private MPlatform[] platforms = new MPlatform[0];

    /**
     * Reads the share config, once per process, and creates its platforms, sorted, on the calling
     * thread.
     */
    public void startThread() {
        // The lock keeps two threads from both seeing an empty map and loading the asset twice.
        synchronized (mapHashMap) {
            // If the asset yields no entries, the next startThread tries to load it again.
            if (mapHashMap.isEmpty()) {
                loadConfig();
            }
        }
        // Runs outside the lock; the sorting can read "MSortId" from the loaded map.
        ArrayList<MPlatform> list = MPlatformReflect.getAfterSortList();
        platforms = list.toArray(new MPlatform[0]);
    }

    public void stopThread() {
        platforms = new MPlatform[0];
    }

    public MPlatform getMPlatform(String name) {
        for (MPlatform platform : platforms) {
            // Returns the first platform whose name matches exactly; an unknown name gives null.
            if (platform.getPlatformName().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    public String loadLocalHashData(String name, String platformClassName) {
        Map<String, String> data = mapHashMap.get(platformClassName);
        // Null both for an unknown platform class and for a missing setting.
        return data == null ? null : data.get(name);
    }

    public MPlatform[] getMPlatformArray() {
        return platforms;
    }

    private static void loadConfig() {
        InputStream in = null;
        try {
            in = ZTBaseApplication.getInstance().getAssets().open(CONFIG_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at the end of the asset, or 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject config = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> names = config.keys(); names.hasNext(); ) {
                String platform = names.next();
                // Every top-level value must be a JSON object. If one is not, the exception ends
                // the loop, and the platforms put before it stay in the map.
                JSONObject values = config.getJSONObject(platform);
                Map<String, String> data = new LinkedHashMap<String, String>();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values are read with getString, so numbers such as a sort id are stored as
                    // their text, for example "3".
                    data.put(key, values.getString(key));
                }
                mapHashMap.put(platform, data);
            }
        } catch (Throwable t) {
            GiantSDKLog.getInstance().i(TAG, "MPlatformHandlImpl:loadConfig exception " + t.getMessage());
        } finally {
            // Closes the asset stream also when opening or parsing fails.
            CloseUtils.closeIO(in);
        }
    }
}
