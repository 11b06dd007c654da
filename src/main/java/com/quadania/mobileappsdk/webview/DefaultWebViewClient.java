/*
 * Relays a WebView's page events to a WebViewRequestCallback and decides where each navigation
 * goes. shouldOverrideUrlLoading checks in order. A URL starting with a non-empty closeUrl closes
 * the page. Then the callback may claim the URL. Then http and https URLs load in the view.
 * Anything else is offered to the system as an ACTION_VIEW intent. SSL errors are reported to the
 * callback, and the handler is then cancelled.
 */
package com.quadania.mobileappsdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands page events to the screen. http(s) pages load in the view; other schemes (market, tel,
 * app links) go to the system. Pages whose URL starts with closeUrl, when given, close the screen.
 */
public class DefaultWebViewClient extends WebViewClient {
    private final Activity activity;
    private final WebViewRequestCallback callback;
    private final String closeUrl;

    public DefaultWebViewClient(Activity activity, WebViewRequestCallback callback, String closeUrl) {
        this.activity = activity;
        this.callback = callback;
        this.closeUrl = closeUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checked before the callback is consulted, so a close URL wins over anything the callback
        // would do; a null or empty closeUrl turns this off.
        if (closeUrl != null && closeUrl.length() > 0 && url.startsWith(closeUrl)) {
            callback.closePage();
            return true;
        }
        if (callback.shouldOverrideUrlLoadingCallBack(view, url)) {
            return true;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // Returns true even when no app accepts the intent and the start throws, so the view never
        // tries to load a non-web scheme itself.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStartedCallBack(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinishedCallBack(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only reports the URL; the callback's call has no effect on the response, which stays the
        // default one.
        callback.shouldInterceptRequest(view, request.getUrl().toString());
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        callback.onReceivedSslErrorCallBack(view, handler, error);
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        callback.onReceivedErrorCallBack(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                request.getUrl().toString());
    }
}
