package com.je.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.je.natives.LogHelper;

/**
 * Reads the application's manifest meta-data.
 */
public class AppConfigReader {

    /**
     * The value under key when it has the asked type, else null (also when the key is absent).
     */
    public static <T> T getMetadata(Context context, String key, Class<T> type) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            if (type.isInstance(value)) {
                return type.cast(value);
            }
            if (value != null && type == String.class) {
                return type.cast(String.valueOf(value));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logE("getMetadata " + key + " : " + e);
        }
        return null;
    }
}
