/*
 * Exercises the SDK's callFunction entry point and its other extras. Each named function answers
 * the listener with what 81, carrying a type and a msg object. Policy and group links start
 * activities, and a local notification is posted after its delay. Push tags are stored, and init
 * and login set analytics bits. Results are read with await, which removes each message it
 * returns, so every call is matched to its own answer.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.je.sdks.getui.GeTuiSDKIntentService;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.webview.GAWebActivity;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import com.unity3d.player.UnityGameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkExtensionTest extends SdkTestBase {

    /**
     * Asserts that the name was recognised, then waits for what 81 with errcode 0 and returns its
     * data.
     */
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
        // Unlike the license result, the restore code comes as the string "0", so getString is
        // used.
        assertEquals("0", restore.getJSONObject("msg").getString("code"));

        // keys is one comma-separated string. v_media is only checked to be present, and the udid
        // must match what ZTDeviceUtil gives for the same activity.
        JSONObject info = call("getSystemInfo", params("keys", "app_name,v_media,sdk_version,device_udid"))
                .getJSONObject("msg");
        assertEquals("com.je.game", info.getString("app_name"));
        assertEquals("3.5.2", info.getString("sdk_version"));
        assertTrue(info.has("v_media"));
        assertEquals(ZTDeviceUtil.getDeviceUdid(activity), info.getString("device_udid"));

        JSONObject ad = call("getADName", params());
        assertEquals("max", ad.getJSONObject("msg").getString("ad_name"));

        JSONObject captcha = call("setCaptchaResult", params("token", "t1", "nonce", "n1"));
        assertEquals("openCaptcha", captcha.getString("type"));
        assertEquals("t1", captcha.getJSONObject("msg").getString("token"));

        // An unknown name makes callFunction return false.
        assertFalse(sdk.callFunction("noSuchFunction", params()));
    }

    @Test
    public void policyPagesOpenTheSdkWebScreen() {
        init("5284");
        sdk.callFunction("openUserPolicy", params());
        // getNextStartedActivity takes the next recorded intent off the shadow's queue. The URL
        // must carry channel 133 and the game id given to init.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.gamevendor.example/service?channel_id=133&game_id=5284",
                page.getStringExtra(ZTBaseWebActivity.WEB_URL));
        // The hidden-tab extra is the string "0", not a number.
        assertEquals("0", page.getStringExtra(ZTBaseWebActivity.WEB_HIDDENTAB));

        sdk.callFunction("openChildPolicy", params());
        assertEquals("https://www.gamevendor.example/child-privacy?channel_id=133&game_id=5284",
                shadowOf(activity).getNextStartedActivity().getStringExtra(ZTBaseWebActivity.WEB_URL));
    }

    @Test
    public void aScreenshotBelowTheStatusBarKeepsTheHeightAskedFor() {
        // Only the last argument, 60, is checked: the decoded PNG must be 60 pixels high.
        String path = sdk.screenshotShare(activity, 0, 100, 50, 60);
        assertEquals(60, BitmapFactory.decodeFile(path).getHeight());
    }

    @Test
    public void localNotificationIsPosted() {
        init("5284");
        sdk.bindLocalNotification(params("title", "Energy full", "content", "Come back and play", "delay", "60"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The delay is given in seconds. 59 s of looper time leave the manager empty, and the 60th
        // second posts exactly one notification.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(59));
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Energy full", shadowOf(shown).getContentTitle());
        // Tapping the notification must open the game activity class.
        assertEquals(UnityGameActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noticesComeFromTheNoticeServiceAndItsErrorsReachTheGame() throws Exception {
        init("5284");
        // Notices are keyed by game id. Of the two lists, only the one under 5284, with a single
        // entry, must come back.
        server.notices = "{\"5284\":[{\"title\":\"Maintenance\",\"content\":\"At 3:00\"}],\"9\":[{\"title\":\"Other\"}]}";
        JSONObject notices = call("getNoticeInfo", params("language", "en"));
        assertEquals("getNoticeInfo", notices.getString("type"));
        JSONArray list = notices.getJSONObject("msg").getJSONArray("notices");
        assertEquals(1, list.length());
        assertEquals("Maintenance", list.getJSONObject(0).getString("title"));

        // With the server stopped, the same function still answers, now with errcode -1 and the
        // same type.
        server.stop();
        assertTrue(sdk.callFunction("getNoticeInfo", params()));
        assertEquals("getNoticeInfo", await(81, -1).getString("type"));
    }

    @Test
    public void giftCodesAreOnePerAccountAndGiftAfterLogin() throws Exception {
        init("5284");
        assertTrue(sdk.callFunction("getGiftCodeInfo", params("gift_id", "welcome")));
        // Before login, the gift request fails with errcode -1 and msg code 1.
        assertEquals(1, await(81, -1).getJSONObject("msg").getInt("code"));

        login();
        String code = call("getGiftCodeInfo", params("gift_id", "welcome")).getJSONObject("msg").getString("gift_code");
        // Asking again for the same gift gives back the same code rather than a new one.
        assertEquals(code, call("getGiftCodeInfo", params("gift_id", "welcome")).getJSONObject("msg").getString("gift_code"));
        assertTrue(sdk.callFunction("getGiftCodeInfo", params("gift_id", "no-such-gift")));
        // An unknown gift id fails with msg code 2.
        assertEquals(2, await(81, -1).getJSONObject("msg").getInt("code"));
    }

    @Test
    public void feiShuGroupOpensItsLinkOnlyWhenGiven() {
        init("5284");
        assertTrue(sdk.callFunction("joinFeiShuGroup", params()));
        // Without a url parameter nothing is started, though the call still returns true.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(sdk.callFunction("joinFeiShuGroup", params("url", "https://chat.example/group/42")));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://chat.example/group/42", open.getDataString());
    }

    @Test
    public void bindAccountSetsThePushClientsTagsAndItsServiceGetsTheResult() {
        init("5284");
        sdk.bindAccount("vip,season1");
        // The comma-separated tags are split into a set of two and stored in the push client's
        // preferences file.
        assertEquals(new HashSet<String>(Arrays.asList("vip", "season1")), activity.getApplicationContext()
                .getSharedPreferences("igexin.push", Context.MODE_PRIVATE).getStringSet("tags", null));
        List<Intent> started = shadowOf(activity.getApplication()).getAllStartedServices();
        Intent result = started.get(started.size() - 1);
        assertEquals(GeTuiSDKIntentService.class.getName(), result.getComponent().getClassName());
        // Running the service on the last recorded intent makes the test fail if handling the bind
        // result throws.
        Robolectric.buildService(GeTuiSDKIntentService.class, result).create().startCommand(0, 1);
    }

    @Test
    public void analyticsMarkTheFunctionsUsedAndEventsWithoutTheDataSdkAreDropped() {
        // FUNCTIONBURIEDPOINT is static, so it is reset first; init sets the first three flags and
        // login the fourth.
        ZTBuriedPoint.FUNCTIONBURIEDPOINT = "0000";
        init("5284");
        assertEquals("1110", ZTBuriedPoint.FUNCTIONBURIEDPOINT);
        login();
        assertEquals("1111", ZTBuriedPoint.FUNCTIONBURIEDPOINT);

        sdk.onGAEvent("5284", "game.level", "{\"level\":3}", 0, false);
        assertTrue(sdk.callFunction("onGAEvent", params("eventType", "game.level", "policyType", "x")));
        shadowOf(Looper.getMainLooper()).idle();
        // received only holds messages that no await has taken, so it must be empty: neither event
        // call answered the listener.
        assertTrue(listener.received.isEmpty());
    }
}
