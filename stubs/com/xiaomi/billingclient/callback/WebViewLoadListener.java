// Stand-in for the store's billing SDK: a callback of its web pages.
package com.xiaomi.billingclient.callback;

public interface WebViewLoadListener {
    void onLoadFinished();
}
