/*
 * Adds nothing to BaseWebView except replacing its default client with a PaymentWebViewClient,
 * built with the context and null, on every constructor path.
 */
package com.xiaomi.billingclient.web;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.billingclient.webclient.PaymentWebViewClient;

public class SdkWebView extends BaseWebView {

    public SdkWebView(Context context) {
        // Delegates with null attributes so this path also installs the payment client.
        this(context, null);
    }

    public SdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewClient(new PaymentWebViewClient(context, null));
    }

    public SdkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setViewClient(new PaymentWebViewClient(context, null));
    }
}
