/*
 * Singleton registry that gives each activity its own ImagePickerUtil, so the pending callback and
 * camera file survive between starting a pick and the activity receiving its result.
 */
package com.quadania.mobileappsdk.sdk.imagepicker;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * One picker per activity.
 */
public class ImagePickerManager {
    private static final ImagePickerManager instance = new ImagePickerManager();
    private final WeakHashMap<Activity, ImagePickerUtil> pickers = new WeakHashMap<Activity, ImagePickerUtil>();

    public static ImagePickerManager getInstance() {
        return instance;
    }

    public synchronized ImagePickerUtil get(Activity activity) {
        // The first call for an activity creates its picker; later calls return that same picker.
        ImagePickerUtil picker = pickers.get(activity);
        if (picker == null) {
            picker = new ImagePickerUtil(activity);
            pickers.put(activity, picker);
        }
        return picker;
    }

    public synchronized void release(Activity activity) {
        // After release, get builds a new picker that has no pending callback, so release only
        // when no result is still awaited.
        pickers.remove(activity);
    }
}
