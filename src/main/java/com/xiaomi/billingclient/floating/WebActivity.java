/*
 * Shows a single URL full screen in an SdkWebView under a header bar whose back button closes the
 * activity. start() passes the URL in an Intent extra and calls a.e().c(true) after launching;
 * onDestroy calls a.e().c(false), so the two calls bracket the activity. The hardware back key
 * walks back through the web view's history before it finishes the activity.
 */
package com.xiaomi.billingclient.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.e.g.a;
import com.xiaomi.billingclient.web.SdkWebView;

public class WebActivity extends Activity {

    private static final String EXTRA_URL = "extra_url";

    private SdkWebView webView;

    private View webViewHead;

    private ImageView barBack;

    public static void start(Context context, String targetUrl) {
        // A null or empty URL starts nothing and also skips a.e().c(true).
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, targetUrl);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        a.e().c(true);
    }

    private void showBackBar() {
        webViewHead.setVisibility(View.VISIBLE);
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls run on this activity before setContentView.
        com.xiaomi.billingclient.j.a.c(this);
        com.xiaomi.billingclient.j.a.b(this);
        setContentView(R.layout.iap_activity_webview);
        webView = findViewById(R.id.web_view);
        webViewHead = findViewById(R.id.web_view_head);
        barBack = findViewById(R.id.bar_back);
        showBackBar();
        loadUrlFromIntent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a.e().c(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After two links have been followed, two back presses return to the first page and a
            // third finishes the activity.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // The back key never reaches super.onKeyDown, so only the handling above runs.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        String targetUrl = intent.getStringExtra(EXTRA_URL);
        // An empty extra leaves the web view blank, but the activity still shows.
        if (!TextUtils.isEmpty(targetUrl)) {
            webView.loadUrl(targetUrl);
        }
    }
}
