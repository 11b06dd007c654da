/*
 * Inflates the cashier frame and puts a caller's WebView into its container. The loading bar and
 * retry panel are kept so that a load listener can show or hide them. The retry button reloads the
 * same WebView.
 */
package com.evvenia.gup.payment.ui.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * The cashier page's frame (layout evvenia_pay_layout_web): the WebView, a loading bar and a
 * retry panel whose button loads the page again.
 */
public class PayWebView {
    private final Context context;
    private View loadingBar;
    private View retryLayout;

    /**
     * Only stores the context, so nothing is inflated until initView runs.
     */
    public PayWebView(Context context) {
        this.context = context;
    }

    /**
     * @return the frame holding webView
     */
    public View initView(final WebView webView) {
        // Inflating with a null parent means the root gets no layout params until the caller adds
        // it to a view.
        View root = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "evvenia_pay_layout_web"), null);
        ViewGroup container = root.findViewById(ResourceUtil.getId(context, "evvenia_pay_web_container"));
        // The WebView must not already have a parent, or addView throws IllegalStateException.
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both getters return null until initView has run once, and after a later call they point
        // at the newest frame.
        loadingBar = root.findViewById(ResourceUtil.getId(context, "evvenia_pay_loading"));
        retryLayout = root.findViewById(ResourceUtil.getId(context, "evvenia_pay_retry"));
        root.findViewById(ResourceUtil.getId(context, "evvenia_pay_retry_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload repeats the last request of this WebView, so the retry works without
                // knowing the URL.
                webView.reload();
            }
        });
        return root;
    }

    public View getLoadingBar() {
        return loadingBar;
    }

    public View getRetryLayout() {
        return retryLayout;
    }
}
