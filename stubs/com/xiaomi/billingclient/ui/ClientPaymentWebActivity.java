// Stand-in for the store's billing SDK: its payment page screen, which only the store's own engine
// opens; it holds what the JS bridge asks of it. The page's result goes back to the caller as the
// activity result.
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.billingclient.floating.WebActivity;

public class ClientPaymentWebActivity extends Activity {

    private boolean cancelable = true;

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
