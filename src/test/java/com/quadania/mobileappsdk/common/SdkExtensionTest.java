package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.webview.GAWebActivity;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkExtensionTest extends SdkTestBase {

    private JSONObject call(String name, Map<String, String> params) {
        assertTrue(sdk.callFunction(name, params));
        return await(81, 0);
    }

    @Test
    public void staticEndpointsAnswerThroughWhat81() throws Exception {
        init("5284");
        JSONObject drm = call("checkLicense", params());
        assertEquals("DRMCheckResult", drm.getString("type"));
        assertEquals(0, drm.getJSONObject("msg").getInt("code"));

        JSONObject restore = call("getAlreadyPayList", params());
        assertEquals("restore", restore.getString("type"));
        assertEquals("0", restore.getJSONObject("msg").getString("code"));

        JSONObject info = call("getSystemInfo", params("keys", "app_name,v_media,sdk_version,device_udid"))
                .getJSONObject("msg");
        assertEquals("com.je.game", info.getString("app_name"));
        assertEquals("3.5.2", info.getString("sdk_version"));
        assertTrue(info.has("v_media"));
        assertEquals(ZTDeviceUtil.getDeviceUdid(activity), info.getString("device_udid"));

        JSONObject ad = call("getADName", params());
        assertFalse(ad.getJSONObject("msg").has("ad_name"));

        JSONObject captcha = call("setCaptchaResult", params("token", "t1", "nonce", "n1"));
        assertEquals("openCaptcha", captcha.getString("type"));
        assertEquals("t1", captcha.getJSONObject("msg").getString("token"));

        assertFalse(sdk.callFunction("noSuchFunction", params()));
    }

    @Test
    public void policyPagesOpenTheSdkWebScreen() {
        init("5284");
        sdk.callFunction("openUserPolicy", params());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.gamevendor.example/service?channel_id=133&game_id=5284",
                page.getStringExtra(ZTBaseWebActivity.WEB_URL));
        assertEquals("0", page.getStringExtra(ZTBaseWebActivity.WEB_HIDDENTAB));

        sdk.callFunction("openChildPolicy", params());
        assertEquals("https://www.gamevendor.example/child-privacy?channel_id=133&game_id=5284",
                shadowOf(activity).getNextStartedActivity().getStringExtra(ZTBaseWebActivity.WEB_URL));
    }

    @Test
    public void localNotificationIsPosted() {
        init("5284");
        sdk.bindLocalNotification(params("title", "Energy full", "content", "Come back and play", "delay", "60"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(59));
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Energy full", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void analyticsMarkTheFunctionsUsedAndEventsWithoutTheDataSdkAreDropped() {
        ZTBuriedPoint.FUNCTIONBURIEDPOINT = "0000";
        init("5284");
        assertEquals("1110", ZTBuriedPoint.FUNCTIONBURIEDPOINT);
        login();
        assertEquals("1111", ZTBuriedPoint.FUNCTIONBURIEDPOINT);

        sdk.onGAEvent("5284", "game.level", "{\"level\":3}", 0, false);
        assertTrue(sdk.callFunction("onGAEvent", params("eventType", "game.level", "policyType", "x")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.received.isEmpty());
    }
}
