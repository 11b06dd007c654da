// Stand-in for the store's billing SDK: the floating panel manager (obfuscated name kept). The
// panel's web view shows the store page at STORE_URL, a setting (default: a local asset page).
package com.xiaomi.billingclient.e;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.billingclient.floating.FloatPanelView;

public class d {

    public static String STORE_URL = "file:///android_asset/iap_store.html";
    private static final d INSTANCE = new d();
    private FloatPanelView panel;

    public static d b() {
        return INSTANCE;
    }

    /** Opens (true) or hides (false) the panel on the activity that holds the ball. */
    public void a(boolean show) {
        if (show) {
            show(null);
        } else if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the panel at the given entry (an order id from the store page) or, with none, as it
     * was left; the page hears that it appears again.
     */
    public void show(String entry) {
        Activity activity = a.f().activity();
        if (activity == null) {
            return;
        }
        if (panel == null) {
            panel = new FloatPanelView(activity);
            panel.setOnCloseClickListener(v -> {
                a(false);
                a.f().h();
            });
            a.content(activity).addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            panel.setFocusableInTouchMode(true);
            panel.loadUrl(url(entry));
        } else {
            panel.setVisibility(View.VISIBLE);
            if (entry != null) {
                panel.loadUrl(url(entry));
            } else {
                panel.notifyAppear();
            }
        }
        panel.requestFocus();
        a.f().hideBall();
    }

    private static String url(String entry) {
        return entry == null ? STORE_URL : STORE_URL + "?entry=" + Uri.encode(entry);
    }

    /** Closes the panel for good, with the ball. */
    void destroy() {
        if (panel != null) {
            panel.destroyWebView();
            ((ViewGroup) panel.getParent()).removeView(panel);
            panel = null;
        }
    }
}
