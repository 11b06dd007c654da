/*
 * Builds a full-screen or sized WebView screen from intent extras. onCreate sizes the view,
 * enables JavaScript and DOM storage, and sets up the close bar. It then loads the URL, or
 * finishes when none is given. Back navigation and teardown both use the webView field that
 * onCreate sets.
 */
package com.je.natives.ui.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.je.natives.ui.TouchEffectsBaseActivity;
import com.unity3d.player.R;

/**
 * A web page over the game. Extras: the page (KEY_URL), whether the close bar shows
 * (KEY_SHOW_BOTTOM_LAYOUT above 0) and the page's size in pixels (VIEW_WIDTH, VIEW_HEIGHT; 0 fills
 * the screen). Links open inside; back goes back in the page first.
 */
public class GuideWebActivity extends TouchEffectsBaseActivity {
    public static final String KEY_URL = "key_url";
    public static final String KEY_SHOW_BOTTOM_LAYOUT = "key_show_bottom_layout";
    public static final String VIEW_WIDTH = "view_width";
    public static final String VIEW_HEIGHT = "view_height";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.je_guide_web);
        webView = findViewById(R.id.je_guide_webview);
        // Missing or non-positive sizes fall back to MATCH_PARENT below; e.g. width 600 and height
        // 0 give a view 600 pixels wide at full height.
        int width = getIntent().getIntExtra(VIEW_WIDTH, 0);
        int height = getIntent().getIntExtra(VIEW_HEIGHT, 0);
        // The cast requires the WebView's parent in je_guide_web to be a FrameLayout, or a
        // ClassCastException is thrown.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        params.width = width > 0 ? width : FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = height > 0 ? height : FrameLayout.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(params);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a plain WebViewClient set, clicked links load in this WebView instead of going to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());

        View bottom = findViewById(R.id.je_guide_bottom);
        bottom.setVisibility(getIntent().getIntExtra(KEY_SHOW_BOTTOM_LAYOUT, 0) > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.je_guide_close).setOnClickListener(v -> finish());

        String url = getIntent().getStringExtra(KEY_URL);
        // Checked after the view is set up, so when finishing here webView is still non-null for
        // onDestroy.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
