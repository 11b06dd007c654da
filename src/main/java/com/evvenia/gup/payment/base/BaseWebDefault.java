/*
 * A payment web page that embeds its content in a native screen and loads the URL passed to
 * `create`. The class returns itself from `setInitializer`, so the base class takes the WebView
 * settings, WebViewClient and WebChromeClient from the `init*` methods here. `onBindView` hands
 * the URL to `Router` once the view exists. The page-load listener shares the inherited
 * `mPayWebView` and `mWebView` fields and switches between three views: the loading bar, the retry
 * layout and the web view.
 */
package com.evvenia.gup.payment.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.ui.web.IWebLoadListener;
import com.evvenia.gup.payment.ui.web.IWebViewInit;
import com.evvenia.gup.payment.ui.web.RouteKeys;
import com.evvenia.gup.payment.ui.web.Router;
import com.evvenia.gup.payment.ui.web.WebChromeClientDefault;
import com.evvenia.gup.payment.ui.web.WebViewClientCoffee;
import com.evvenia.gup.payment.ui.web.WebViewSettingsInitializer;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * 默认支付页面，嵌入原生页面中展示
 */

public class BaseWebDefault extends BaseWeb implements IWebViewInit {

    private static final String TAG = "BaseWebDefault";

    /**
     * Stores the URL in the arguments bundle under the name of `RouteKeys.URL`. Android only
     * accepts `setArguments` before the fragment is added, so it is set here, right after
     * construction.
     */
    public static BaseWebDefault create(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(RouteKeys.URL.name(), url);
        BaseWebDefault fragment = new BaseWebDefault();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public IWebViewInit setInitializer() {
        // Because this returns the fragment itself, changing any `init*` method below changes how
        // every instance is configured.
        return this;
    }

    @Override
    public Object setLayout() {
        // The layout is whatever `mPayWebView` builds around the inherited web view, so
        // `mPayWebView` must exist before this runs.
        return mPayWebView.initView(getWebView());
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        // With no URL nothing is loaded, and the view stays as the layout built it.
        if (getUrl() != null) {
            Router.getInstance().loadPage(this, getUrl());
        }
    }

    @Override
    public WebView initWebViewSettings(WebView webView) {
        return new WebViewSettingsInitializer().createWebView(webView);
    }

    @Override
    public WebViewClient initWebViewClient() {
        WebViewClientCoffee coffee = new WebViewClientCoffee(this);
        coffee.setIPageLoadListener(new IWebLoadListener() {
            @Override
            public void onLoadStart(String url) {
                // If the wrapper is missing when a load starts, the code logs the problem and
                // reports a load failure through `PayPlatformSdk` with code 50, without touching
                // any view.
                if (mPayWebView == null) {
                    GiantSDKLog.getInstance().d("GiantSdkPayBase", "BaseWebDefault:initWebViewClient-onLoadStart mPayWebView为null");
                    PayPlatformSdk.getInstance().callback("支付页面加载失败1", 50);
                } else {
                    // The loading bar is shown only for URLs that start with `BASIC_URL_NOW`, so
                    // other pages load without it.
                    if (mPayWebView.getLoadingBar() != null && url.startsWith(ConstantsUtil.URL.BASIC_URL_NOW)) {
                        mPayWebView.getLoadingBar().setVisibility(View.VISIBLE);
                    }
                    if (mPayWebView.getRetryLayout() != null) {
                        mPayWebView.getRetryLayout().setVisibility(View.GONE);
                    }
                    // Making the web view visible undoes the hiding done by `onLoadError`, which
                    // lets a retry show the page again.
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadEnd() {
                if (mPayWebView != null && mPayWebView.getLoadingBar() != null) {
                    mPayWebView.getLoadingBar().setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadError() {
                if (mPayWebView != null && mPayWebView.getLoadingBar() != null) {
                    mPayWebView.getLoadingBar().setVisibility(View.GONE);
                }
                if (mPayWebView != null && mPayWebView.getRetryLayout() != null) {
                    mPayWebView.getRetryLayout().setVisibility(View.VISIBLE);
                }
                if (mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
        return coffee;
    }

    @Override
    public WebChromeClient initWebChromeClient() {
        return new WebChromeClientDefault(getActivity());
    }
}
