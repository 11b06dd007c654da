/*
 * Receives page events from DefaultWebViewClient. Returning true from
 * shouldOverrideUrlLoadingCallBack stops the client's own handling of that URL.
 * shouldInterceptRequest only observes requests, which proceed regardless, and closePage is called
 * for URLs under the close URL.
 */
package com.quadania.mobileappsdk.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Page events DefaultWebViewClient hands to its screen.
 */
public interface WebViewRequestCallback {
    void onPageFinishedCallBack(WebView view, String url);

    void onPageStartedCallBack(WebView view, String url, Bitmap favicon);

    boolean shouldOverrideUrlLoadingCallBack(WebView view, String url);

    void shouldInterceptRequest(WebView view, String url);

    void onReceivedSslErrorCallBack(WebView view, SslErrorHandler handler, SslError error);

    void onReceivedErrorCallBack(WebView view, int errorCode, String description, String failingUrl);

    void closePage();
}
