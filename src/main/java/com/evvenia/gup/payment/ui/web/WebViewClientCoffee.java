/*
 * A WebViewClient for a cashier page. Every link the page navigates to is handed to Router
 * together with its BaseWeb, and Router decides whether the WebView loads it. Page start, finish
 * and main-frame errors go to an optional IWebLoadListener, and each finished page also goes to
 * Router.
 */
package com.evvenia.gup.payment.ui.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.gup.payment.base.BaseWeb;

/**
 * Routes the cashier page's links through Router and tells the page's load listener.
 */
public class WebViewClientCoffee extends WebViewClient {
    private final BaseWeb baseWeb;
    private IWebLoadListener loadListener;

    public WebViewClientCoffee(BaseWeb baseWeb) {
        this.baseWeb = baseWeb;
    }

    /**
     * The listener is optional; every callback checks it for null.
     */
    public void setIPageLoadListener(IWebLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return Router.getInstance().handleWebUrl(baseWeb, view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer platforms call this overload, older ones the string overload; funnelling one into
        // the other routes both through Router in the same way.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loadListener != null) {
            loadListener.onLoadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadListener != null) {
            // The listener hears the end before Router sees the finished page.
            loadListener.onLoadEnd();
        }
        Router.getInstance().onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of images, scripts and other subresources are ignored; only a failed main page
        // tells the listener.
        if (request.isForMainFrame() && loadListener != null) {
            loadListener.onLoadError();
        }
    }
}
