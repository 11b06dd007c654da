/*
 * Hosts an SdkWebView panel with a close control and picks its landscape or portrait layout from
 * j.d.g(context). The caller loads the page, calls notifyAppear once the panel is visible, and
 * calls destroyWebView when it is done with the panel. A back key press calls d.b().a(false), then
 * a.f().h(), and is consumed.
 */
package com.xiaomi.billingclient.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.e.a;
import com.xiaomi.billingclient.e.d;
import com.xiaomi.billingclient.web.SdkWebView;

/**
 * 悬浮面板view
 * */
public class FloatPanelView extends FrameLayout {

    /**
     * The tag is the simple name of the imported class d, not of FloatPanelView.
     */
    public static final String TAG = d.class.getSimpleName();
    private final SdkWebView webView;
    private final ViewGroup closeView;

    public FloatPanelView(Context context) {
        super(context);
        if (com.xiaomi.billingclient.j.d.g(context)) {
            inflate(context, R.layout.iap_float_panel_view_land, this);
        } else {
            inflate(context, R.layout.iap_float_panel_view_port, this);
        }
        webView = findViewById(R.id.panel_web_view);
        closeView = findViewById(R.id.close);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 通知面板网页已显示
     * */
    public void notifyAppear() {
        // A javascript: URL runs the call inside the page already loaded, so that page must define
        // window.onAppear.
        webView.loadUrl("javascript:window.onAppear()");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The two calls run in this order, and the key press is then consumed.
            d.b().a(false);
            a.f().h();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnCloseClickListener(OnClickListener onClickListener) {
        closeView.setOnClickListener(onClickListener);
    }

    public void destroyWebView() {
        // Once destroyed, the web view must not be used again, so loadUrl and notifyAppear are not
        // valid after this call.
        webView.destroy();
    }
}
