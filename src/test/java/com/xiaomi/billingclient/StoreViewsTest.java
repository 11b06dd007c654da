/*
 * Checks under Robolectric the two float views that init adds to the game activity's content view,
 * and what tapping each one opens. Each test starts from initShowsTheFloatViews, locates views
 * with find, and drives the clicks and the paused main looper by hand. dismiss runs after every
 * test so that float views and Glide state do not carry over into the next test.
 */
package com.xiaomi.billingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galbevel.channel.hwxiaomi.ZTLibHWXiaomi;
import com.quadania.mobileappsdk.common.SdkTestBase;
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

/**
 * The store's views as the channel puts them on the game: the SDK's init shows the floating ball
 * and the coupon.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreViewsTest extends SdkTestBase {

    /**
     * Both the panel's WebView and the coupon's WebActivity load this page; the coupon case checks
     * it only as a prefix.
     */
    private static final String PAGE = "file:///android_asset/iap_store.html";

    @After
    public void dismiss() {
        if (ZTLibHWXiaomi.billingClient != null) {
            ZTLibHWXiaomi.billingClient.dismissFloatView();
        }
        Glide.tearDown();
    }

    private ViewGroup initShowsTheFloatViews() {
        init("5284");
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Searches only direct children and returns the first match, or null when there is none, which
     * the coupon test uses to see that the coupon is gone.
     */
    private static <T extends View> T find(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void floatBallOnTheGameOpensTheStorePanel() {
        ViewGroup content = initShowsTheFloatViews();
        FloatBallView ball = find(content, FloatBallView.class);
        assertNotNull(ball);

        // The ball is hidden, not removed, and the panel joins it in the content view.
        ball.findViewById(R.id.float_ball).performClick();

        FloatPanelView panel = find(content, FloatPanelView.class);
        assertNotNull(panel);
        assertEquals(View.GONE, ball.getVisibility());
        WebView web = panel.findViewById(R.id.panel_web_view);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void couponOpensTheStorePageWhoseBridgeAnswersIt() throws Exception {
        ViewGroup content = initShowsTheFloatViews();
        FloatImageView coupon = find(content, FloatImageView.class);
        assertNotNull(coupon);
        ImageView image = coupon.findViewById(R.id.img);
        // Glide loads the image off the main thread. Each round advances the main looper to
        // deliver any finished result, then lets real time pass. The loop gives up after 50
        // rounds, about 1 s of real time and 5 s of looper time.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());

        image.performClick();
        assertNull(find(content, FloatImageView.class));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the page is built from it by hand.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE));

        // IapJsKit is the name the bridge is registered under; its methods are called directly, as
        // the page's script would call them.
        SdkWebBridgeJS bridge = (SdkWebBridgeJS) shadowOf(web).getJavascriptInterface("IapJsKit");
        assertEquals("com.je.game", new JSONObject(bridge.deviceInfo()).getString("packageName"));
        bridge.setJsSpInfo("cart", "gem_60");
        assertEquals("gem_60", bridge.getJsSpInfo("cart"));

        page.findViewById(R.id.bar_back).performClick();
        assertTrue(page.isFinishing());
    }
}
