// Stand-in for the store's billing SDK: the store account. There is no store account service:
// signing in makes a local account for this device, kept until the app data is cleared.
package com.xiaomi.billingclient.core;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.billingclient.callback.UserInfoCallback;
import com.xiaomi.billingclient.util.DeviceUtil;
import com.xiaomi.billingclient.util.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingController {

    private static final String USER = "store_user";
    private static final BillingController INSTANCE = new BillingController();

    public static BillingController getInstance() {
        return INSTANCE;
    }

    public void requestUserInfo(UserInfoCallback callback) {
        String user = SpHelper.getString(AppInfo.getInstance().getContext(), USER);
        if (TextUtils.isEmpty(user)) {
            callback.onFailure();
        } else {
            callback.onSuccess(user);
        }
    }

    public void requestLogin(UserInfoCallback callback) {
        Context context = AppInfo.getInstance().getContext();
        try {
            String user = new JSONObject().put("userId", DeviceUtil.deviceId(context)).toString();
            SpHelper.putString(context, USER, user);
            callback.onSuccess(user);
        } catch (JSONException e) {
            callback.onFailure();
        }
    }
}
