// Stand-in for the store's billing SDK: its payment page screen. The page's result goes back to
// the caller as the activity result.
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.billingclient.floating.WebActivity;
import com.xiaomi.billingclient.web.SdkWebView;

public class ClientPaymentWebActivity extends Activity {

    public static final String EXTRA_URL = "extra_url";
    private boolean cancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkWebView webView = new SdkWebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setCancelable(boolean enabled) {
        cancelable = enabled;
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            onUserCancel();
        }
    }

    public void onUserCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void openWebView(String url, String data) {
        WebActivity.start(this, url);
    }

    public void handlePayResult(String resultJson, String orderId) {
        setResult(RESULT_OK, new Intent().putExtra("result", resultJson).putExtra("orderId", orderId));
        finish();
    }
}
