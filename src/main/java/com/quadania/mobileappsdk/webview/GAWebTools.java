package com.quadania.mobileappsdk.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class GAWebTools {

    /**
     * The settings the SDK's pages need: JavaScript, DOM storage, wide viewport, no file access.
     */
    public static void initWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
