/*
 * Splits a comma-separated permission list and asks the system for all of them at once on the
 * SDK's current activity, under one fixed request code. Empty or null input asks for nothing.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.app.Activity;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * Asks for the permissions the game names, comma separated.
 */
public class GAPermissionManager {
    public static final int REQUEST_CODE = 0x6701;

    public static void sendMsg(String permissions) {
        if (TextUtils.isEmpty(permissions)) {
            return;
        }
        Activity activity = IZTLibBase.getInstance().getActivity();
        // Names are not trimmed, so "a, b" gives "a" and " b".
        activity.requestPermissions(permissions.split(","), REQUEST_CODE);
    }
}
