package com.evvenia.gup.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evvenia.gup.sharesdk.tt.GiantXCallbackActivity;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class XShareSignInTest extends SdkTestBase {

    /** The next activity the game's activity started, waiting for background work. */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    /** The browser opens the redirect URI: the app's screen for it gets the intent. */
    private void browserOpens(String uri) {
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = activity.getPackageManager().resolveActivity(redirect, 0);
        assertEquals(GiantXCallbackActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(GiantXCallbackActivity.class, redirect).create();
    }

    @Test
    public void shareToXOpensTheComposerAndItsUploadBroadcastGivesTheResult() throws Exception {
        init("5284");
        GAShareParams params = new GAShareParams();
        params.setText("New record: 120 floors");
        sdk.share(activity, 10, params, GAShareType.GAShareTypeText);

        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("New record: 120 floors", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
                .setPackage(activity.getPackageName()));
        JSONObject result = await(81, 0);
        assertEquals("share", result.getString("type"));
        assertEquals(18, result.getJSONObject("msg").getInt("action_type"));
    }

    @Test
    public void xSignInOpensTheAuthorizePageAndTheRedirectGivesTheCodeOrTheCancel() throws Exception {
        init("5284");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);

        sdk.callFunction("getThirdInfo", Collections.singletonMap("type", "14"));
        Uri authorize = nextStarted().getData();
        assertEquals("x.com", authorize.getHost());
        assertEquals("/i/oauth2/authorize", authorize.getPath());
        assertEquals("x-client-id", authorize.getQueryParameter("client_id"));
        assertEquals("jegamex://xcallback", authorize.getQueryParameter("redirect_uri"));

        browserOpens("jegamex://xcallback?state=login&code=c0de");
        JSONObject signedIn = await(81, 0);
        assertEquals("getThirdInfo", signedIn.getString("type"));
        JSONObject info = new JSONObject(signedIn.getJSONObject("msg").getString("info"));
        assertEquals("c0de", info.getString("code"));
        assertEquals("jegamex://xcallback", info.getString("redirect_uri"));

        sdk.callFunction("getThirdInfo", Collections.singletonMap("type", "14"));
        assertNotNull(nextStarted());
        browserOpens("jegamex://xcallback?state=login&error=access_denied");
        assertEquals("getThirdInfo", await(81, -1).getString("type"));
    }
}
