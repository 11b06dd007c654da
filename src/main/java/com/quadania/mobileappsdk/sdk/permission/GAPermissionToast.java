package com.quadania.mobileappsdk.sdk.permission;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * A banner at the top of the screen telling why a permission is asked for while the system asks.
 * Type 2 is the camera.
 */
public class GAPermissionToast {
    private static final GAPermissionToast instance = new GAPermissionToast();
    private PopupWindow popup;

    public static GAPermissionToast getInstance() {
        return instance;
    }

    public void showToast(Activity activity, int type, View anchor) {
        closeToast(false);
        TextView text = new TextView(activity);
        text.setText(ResourceUtil.getStringForResName(activity, type == 2
                ? "evvenia_base_string_permission_camera_tips" : "evvenia_base_string_permission_storage_tips"));
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC333333);
        text.setPadding(32, 24, 32, 24);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    /**
     * @param granted whether the permission was granted; the banner closes either way
     */
    public void closeToast(boolean granted) {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
