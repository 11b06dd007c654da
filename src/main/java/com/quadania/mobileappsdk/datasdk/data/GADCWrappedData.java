/*
 * Merges the build results of every group it holds into one map, from a single lazily made
 * instance tied to the application context.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * All collected fields of the groups in this build (app and audio).
 */
public class GADCWrappedData {
    private static GADCWrappedData instance;
    private final GADCIData[] parts;

    private GADCWrappedData(Context context) {
        parts = new GADCIData[]{new GADCApp(context), new GADCAudio(context)};
    }

    public static synchronized GADCWrappedData instance(Context context) {
        if (instance == null) {
            // The first caller's context decides; contexts passed on later calls are ignored.
            instance = new GADCWrappedData(context.getApplicationContext());
        }
        return instance;
    }

    public Map<String, Object> buildAllData() {
        Map<String, Object> all = new HashMap<String, Object>();
        for (GADCIData part : parts) {
            // Groups merge in order, so a key that both build is taken from the later one, audio
            // over app.
            all.putAll(part.build());
        }
        return all;
    }
}
