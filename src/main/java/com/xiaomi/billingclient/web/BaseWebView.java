/*
 * Configures a WebView subclass for the payment pages: transparent background, JavaScript and DOM
 * storage on, no cache, no file access, a user agent tagged with a suffix, and an SdkWebBridgeJS
 * exposed to page scripts under a fixed name. The bridge calls back into notifyLoadFinished and
 * deliverResult. Those forward to the listener and H5Callback that the host registers through the
 * setters beforehand. deliverResult then schedules destroy, so a view ends after its first
 * delivered result.
 */
package com.xiaomi.billingclient.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.billingclient.callback.H5Callback;
import com.xiaomi.billingclient.callback.JsValueCallback;
import com.xiaomi.billingclient.callback.WebViewLoadListener;
import com.xiaomi.billingclient.config.LogUtil;
import com.xiaomi.billingclient.core.H5ResultHandler;

import org.json.JSONException;

public class BaseWebView extends WebView {

    /**
     * Name under which the bridge appears to page scripts, e.g. window.IapJsKit.closeWebView().
     */
    private static final String JS_INTERFACE_NAME = "IapJsKit";
    private static final String USER_AGENT_SUFFIX = "/iapPay";

    private H5Callback h5Callback;
    private WebViewLoadListener loadListener;

    public BaseWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    /**
     * Shared by all three constructors. The WebViewClient and WebChromeClient set here are
     * defaults that a subclass or caller can replace through setViewClient.
     */
    private void initWebView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        // Content debugging is a static, app-wide switch, and it is only turned on when
        // LogUtil.DEBUG is set.
        if (LogUtil.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        // Every load goes to the network, ignoring cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Fixes text zoom at 100 percent.
        settings.setTextZoom(100);

        String originalUserAgent = settings.getUserAgentString();
        // Appends only when absent, e.g. an agent ending in Safari/537.36 becomes
        // ...Safari/537.36/iapPay, and one already containing /iapPay is left unchanged.
        if (!originalUserAgent.contains(USER_AGENT_SUFFIX)) {
            settings.setUserAgentString(originalUserAgent + USER_AGENT_SUFFIX);
        }

        addJavascriptInterface(new SdkWebBridgeJS(this), JS_INTERFACE_NAME);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks each console message as handled, so page console output is
                // not passed on to default handling.
                return true;
            }
        });
    }

    /**
     * Detaches and empties the view before the native teardown. A failure inside super.destroy()
     * is printed rather than rethrown.
     */
    @Override
    public void destroy() {
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        setOnTouchListener(null);
        stopLoading();
        // Disabling JavaScript and loading a blank page stop the current page's scripts before the
        // WebView is torn down.
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        loadUrl("about:blank");
        removeAllViews();
        try {
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setH5ToCallBack(H5Callback callback) {
        h5Callback = callback;
    }

    /**
     * Replaces the default client installed in initWebView; SdkWebView uses this to install its
     * own.
     */
    public void setViewClient(WebViewClient client) {
        setWebViewClient(client);
    }

    public void setWebViewLoadListener(WebViewLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Forwards the result of evaluateJavascript to the callback, which receives the script's value
     * serialized as JSON on the UI thread.
     */
    public void evaluateJs(final String script, final JsValueCallback callback) {
        evaluateJavascript(script, callback::onReceiveValue);
    }

    /**
     * Called by the bridge when the page reports it has loaded; does nothing if no listener was
     * set.
     */
    public void notifyLoadFinished() {
        if (loadListener != null) {
            loadListener.onLoadFinished();
        }
    }

    /**
     * The JSON goes to H5ResultHandler only when an H5Callback is registered, and parse errors are
     * printed. The destroy is posted either way, so it runs on the view's thread after this call
     * returns, even with no callback.
     */
    public void deliverResult(String json) {
        if (h5Callback != null) {
            try {
                H5ResultHandler.deliver(json, h5Callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        post(this::destroy);
    }
}
