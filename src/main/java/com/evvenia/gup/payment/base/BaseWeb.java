/*
 * A Fragment base for a cashier page. onCreateView asks the subclass for an IWebViewInit, builds
 * and configures a WebView with it, and only then asks the subclass for its layout, so that
 * setLayout can already use mWebView and mPayWebView. onViewCreated passes the finished view to
 * onBindView. onDestroyView destroys the WebView. The page URL is read from the fragment
 * arguments.
 */
package com.evvenia.gup.payment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evvenia.gup.payment.ui.web.IWebViewInit;
import com.evvenia.gup.payment.ui.web.PayWebView;
import com.evvenia.gup.payment.ui.web.RouteKeys;

/**
 * A cashier page: a WebView set up by the subclass's IWebViewInit, shown in the subclass's layout
 * view, for the URL in the arguments under RouteKeys.URL.
 */
public abstract class BaseWeb extends Fragment {
    protected PayWebView mPayWebView;
    protected WebView mWebView;

    public abstract IWebViewInit setInitializer();

    public abstract Object setLayout();

    public abstract void onBindView(Bundle savedInstanceState, View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setInitializer runs on every onCreateView, so each new view gets a freshly built WebView
        // and clients.
        IWebViewInit initializer = setInitializer();
        mPayWebView = new PayWebView(getActivity());
        // The WebView returned by initWebViewSettings is the one kept, not necessarily the one
        // passed in.
        mWebView = initializer.initWebViewSettings(new WebView(getActivity()));
        mWebView.setWebViewClient(initializer.initWebViewClient());
        mWebView.setWebChromeClient(initializer.initWebChromeClient());
        // setLayout must return a View, or this cast throws ClassCastException.
        return (View) setLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBindView(savedInstanceState, view);
    }

    @Override
    public void onDestroyView() {
        // After destroy the field is nulled, so getWebView returns null from here until the next
        // onCreateView.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    public WebView getWebView() {
        return mWebView;
    }

    public String getUrl() {
        // Returns null both when there are no arguments and when the URL key is missing.
        return getArguments() == null ? null : getArguments().getString(RouteKeys.URL.name());
    }
}
