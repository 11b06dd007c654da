// Stand-in for the store's billing SDK: the coupon image manager (obfuscated name kept). The
// coupon shows with the floating ball until the store page hides it; its image and page are
// settings (default: local assets).
package com.xiaomi.billingclient.e;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.billingclient.floating.FloatImageView;
import com.xiaomi.billingclient.floating.WebActivity;
import com.xiaomi.billingclient.util.SpHelper;

public class c {

    public static final String HIDDEN = "float_coupon_hidden";
    public static String IMAGE_URL = "file:///android_asset/iap_coupon.png";
    public static String PAGE_URL = d.STORE_URL + "?page=coupon";
    private static final c INSTANCE = new c();
    private FloatImageView view;

    public static c c() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        if (SpHelper.getBoolean(activity, HIDDEN, false)) {
            return;
        }
        b();
        FloatImageView coupon = new FloatImageView(activity);
        coupon.setOnCloseClickListener(v -> b());
        coupon.setOnImageClickListener(v -> {
            WebActivity.start(activity, PAGE_URL);
            b();
        });
        a.content(activity).addView(coupon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view = coupon;
        coupon.setFocusableInTouchMode(true);
        coupon.requestFocus();
        coupon.setImageUrl(IMAGE_URL);
    }

    /** Closes the coupon. */
    public void b() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }
}
