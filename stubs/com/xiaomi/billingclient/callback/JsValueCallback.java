// Stand-in for the store's billing SDK: a callback of its web pages.
package com.xiaomi.billingclient.callback;

public interface JsValueCallback {
    void onReceiveValue(String value);
}
