// Stand-in for the store's billing SDK: opens the store's pages that the store page asks for.
package com.xiaomi.billingclient.manager.pay;

import android.net.Uri;

import com.xiaomi.billingclient.core.AppInfo;
import com.xiaomi.billingclient.e.d;
import com.xiaomi.billingclient.floating.WebActivity;

public class PaymentManager {

    private static final PaymentManager INSTANCE = new PaymentManager();
    private boolean loginState;

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    /** True while a store sign-in runs. */
    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public void openOrderList(String listType) {
        WebActivity.start(AppInfo.getInstance().getContext(), d.STORE_URL + "?page=orders&type=" + Uri.encode(listType));
    }

    public void openPayMethod(String url) {
        WebActivity.start(AppInfo.getInstance().getContext(), url);
    }

    public void showFloatPanel(String entry) {
        d.b().show(entry);
    }
}
