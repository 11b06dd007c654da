package com.xiaomi.billingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.floating.FloatBallView;
import com.xiaomi.billingclient.floating.FloatImageView;
import com.xiaomi.billingclient.floating.FloatPanelView;
import com.xiaomi.billingclient.floating.WebActivity;
import com.xiaomi.billingclient.web.SdkWebBridgeJS;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreViewsTest {

    private static final String PAGE = "file:///android_asset/iap_store.html";

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private BillingClient client;

    @After
    public void dismiss() {
        if (client != null) {
            client.dismissFloatView();
        }
        Glide.tearDown();
    }

    private ViewGroup showFloatView() {
        client = BillingClient.newBuilder(game).setListener(null).build();
        client.enableFloatView(game);
        return game.findViewById(android.R.id.content);
    }

    private static <T extends View> T find(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        return null;
    }

    private WebActivity openWebActivity(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void floatBallOnTheGameOpensTheStorePanel() {
        ViewGroup content = showFloatView();
        FloatBallView ball = find(content, FloatBallView.class);
        assertNotNull(ball);

        ball.findViewById(R.id.float_ball).performClick();

        FloatPanelView panel = find(content, FloatPanelView.class);
        assertNotNull(panel);
        assertEquals(View.GONE, ball.getVisibility());
        WebView web = panel.findViewById(R.id.panel_web_view);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void couponShowsItsImageAndOpensItsPage() {
        ViewGroup content = showFloatView();
        FloatImageView coupon = find(content, FloatImageView.class);
        assertNotNull(coupon);
        ImageView image = coupon.findViewById(R.id.img);
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull(image.getDrawable());

        image.performClick();

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("extra_url").startsWith(PAGE));
        assertNull(find(content, FloatImageView.class));
    }

    @Test
    public void webActivityOpensWithItsPage() {
        WebActivity.start(game, PAGE);
        WebActivity web = openWebActivity(shadowOf(game).getNextStartedActivity());

        assertEquals(PAGE, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_view_head).getVisibility());
        web.findViewById(R.id.bar_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeAnswersItsPage() throws Exception {
        WebActivity.start(game, PAGE);
        WebActivity web = openWebActivity(shadowOf(game).getNextStartedActivity());
        SdkWebBridgeJS bridge = (SdkWebBridgeJS) shadowOf((WebView) web.findViewById(R.id.web_view))
                .getJavascriptInterface("IapJsKit");

        JSONObject info = new JSONObject(bridge.deviceInfo());
        assertEquals("com.je.game", info.getString("packageName"));
        bridge.setJsSpInfo("cart", "gem_60");
        assertEquals("gem_60", bridge.getJsSpInfo("cart"));
    }
}
