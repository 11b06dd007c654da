/*
 * BaseWeb uses the WebView that initWebViewSettings returns, then installs the two clients on it.
 */
package com.evvenia.gup.payment.ui.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a cashier page's WebView.
 */
public interface IWebViewInit {
    WebView initWebViewSettings(WebView webView);

    WebViewClient initWebViewClient();

    WebChromeClient initWebChromeClient();
}
