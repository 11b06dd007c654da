// Stand-in for the store's billing SDK: its screen for extra pages (account binding).
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.billingclient.util.SpHelper;
import com.xiaomi.billingclient.web.SdkWebView;

public class ClientExtraWebActivity extends Activity {

    public static final String EXTRA_URL = "extra_url";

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

    public void saveBindInfo(String bindInfo) {
        SpHelper.putString(this, "bind_info", bindInfo);
    }
}
