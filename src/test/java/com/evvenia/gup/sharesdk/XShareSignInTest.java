/*
 * Robolectric tests of sharing to X and of X sign-in through a browser redirect. The share tests
 * check the ACTION_SEND intent aimed at the X app, and the result that follows its upload
 * broadcast or a failed image download. The sign-in tests register an https browser and ask for
 * getThirdInfo. They then read the authorize URL from the started activity and feed a redirect
 * back to the callback screen. They check the code, the cancel, a state mismatch, and the PKCE
 * verifier against its challenge.
 */
package com.evvenia.gup.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.evvenia.gup.sharesdk.tt.GiantXCallbackActivity;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class XShareSignInTest extends SdkTestBase {

    /** The next activity the game's activity started, waiting for background work. */
    private Intent nextStarted() throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // time so posted work can start the activity.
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
        // Checks that the browsable redirect resolves to GiantXCallbackActivity before delivering
        // it there.
        ResolveInfo target = activity.getPackageManager().resolveActivity(redirect, 0);
        assertEquals(GiantXCallbackActivity.class.getName(), target.activityInfo.name);
        // Creating the screen with the redirect intent is all these tests do to hand it the
        // result.
        Robolectric.buildActivity(GiantXCallbackActivity.class, redirect).create();
    }

    @Test
    public void shareToXOpensTheComposerAndItsUploadBroadcastGivesTheResult() throws Exception {
        init("5284");
        GAShareParams params = new GAShareParams();
        params.setText("New record: 120 floors");
        // The share starts its activity after background work, so nextStarted waits for it.
        sdk.share(activity, 10, params, GAShareType.GAShareTypeText);

        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("New record: 120 floors", share.getStringExtra(Intent.EXTRA_TEXT));

        // Sent only to this app's package, as the composer's upload success would be; the awaited
        // result then carries the share type.
        activity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
                .setPackage(activity.getPackageName()));
        JSONObject result = await(81, 0);
        assertEquals("share", result.getString("type"));
        assertEquals(18, result.getJSONObject("msg").getInt("action_type"));
    }

    @Test
    public void anImageShareWhoseDownloadFailsReportsTheFailure() throws Exception {
        init("5284");
        GAShareParams params = new GAShareParams();
        // Points at a missing image on the test server, so the download fails and the share
        // reports its failure info.
        params.setObjMedia(server.url() + "/missing.png");
        sdk.share(activity, 10, params, GAShareType.GAShareTypeImage);
        assertEquals("Twitter分享失败", await(81, -4).getJSONObject("msg").getString("info"));
    }

    /** After init, with a browser: X's sign-in asked for; the authorize page the browser opens. */
    private Uri signInPage() throws InterruptedException {
        init("5284");
        // Gives https views a handler, so opening the authorize page can start an activity.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);

        sdk.callFunction("getThirdInfo", Collections.singletonMap("type", "14"));
        return nextStarted().getData();
    }

    @Test
    public void xSignInOpensTheAuthorizePageAndTheRedirectGivesTheCodeOrTheCancel() throws Exception {
        Uri authorize = signInPage();
        assertEquals("x.com", authorize.getHost());
        assertEquals("/i/oauth2/authorize", authorize.getPath());
        assertEquals("x-client-id", authorize.getQueryParameter("client_id"));
        assertEquals("jegamex://xcallback", authorize.getQueryParameter("redirect_uri"));

        // The redirect echoes the state from the authorize URL, which the sign-in must match
        // before it accepts the code.
        browserOpens("jegamex://xcallback?state=" + authorize.getQueryParameter("state") + "&code=c0de");
        JSONObject signedIn = await(81, 0);
        assertEquals("getThirdInfo", signedIn.getString("type"));
        JSONObject info = new JSONObject(signedIn.getJSONObject("msg").getString("info"));
        assertEquals("c0de", info.getString("code"));
        assertEquals("jegamex://xcallback", info.getString("redirect_uri"));

        // A second sign-in reads its own authorize URL's state; answering with access_denied gives
        // the -1 result.
        sdk.callFunction("getThirdInfo", Collections.singletonMap("type", "14"));
        browserOpens("jegamex://xcallback?state=" + nextStarted().getData().getQueryParameter("state") + "&error=access_denied");
        assertEquals("getThirdInfo", await(81, -1).getString("type"));
    }

    @Test
    public void aRedirectWithAnotherStateGivesNoCode() throws Exception {
        signInPage();
        // A state other than the one that was sent is refused, so the code in this redirect is not
        // reported.
        browserOpens("jegamex://xcallback?state=another&code=c0de");
        assertEquals("getThirdInfo", await(81, -2).getString("type"));
    }

    @Test
    public void theCodeComesWithTheVerifierOfTheAuthorizePagesChallenge() throws Exception {
        Uri authorize = signInPage();
        browserOpens("jegamex://xcallback?state=" + authorize.getQueryParameter("state") + "&code=c0de");
        String verifier = new JSONObject(await(81, 0).getJSONObject("msg").getString("info")).getString("code_verifier");
        assertEquals("S256", authorize.getQueryParameter("code_challenge_method"));
        // Under S256 the challenge is the unpadded URL-safe Base64 of the verifier's SHA-256, so
        // this recomputes it from the verifier returned with the code.
        assertEquals(authorize.getQueryParameter("code_challenge"), Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(verifier.getBytes("US-ASCII")), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
    }
}
