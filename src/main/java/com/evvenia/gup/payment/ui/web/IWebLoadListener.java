package com.evvenia.gup.payment.ui.web;

/**
 * Told when a cashier page starts, ends or fails loading.
 */
public interface IWebLoadListener {
    void onLoadStart(String url);

    void onLoadEnd();

    void onLoadError();
}
