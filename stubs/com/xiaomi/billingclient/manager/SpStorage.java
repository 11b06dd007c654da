// Stand-in for the store's billing SDK: its stored UI state.
package com.xiaomi.billingclient.manager;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.billingclient.core.AppInfo;
import com.xiaomi.billingclient.e.c;
import com.xiaomi.billingclient.util.SpHelper;

public class SpStorage {

    private static final SpStorage INSTANCE = new SpStorage();

    public static SpStorage getInstance() {
        return INSTANCE;
    }

    /** The store page hides the coupon, now and on later starts. */
    public void hideFloatCoupon() {
        SpHelper.putBoolean(AppInfo.getInstance().getContext(), c.HIDDEN, true);
        new Handler(Looper.getMainLooper()).post(() -> c.c().b());
    }
}
