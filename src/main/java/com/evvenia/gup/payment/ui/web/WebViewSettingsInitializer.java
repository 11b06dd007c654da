package com.evvenia.gup.payment.ui.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings a cashier page needs: script, DOM storage, mixed content from its own pages.
 */
public class WebViewSettingsInitializer {

    public WebView createWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setHorizontalScrollBarEnabled(false);
        return webView;
    }
}
