package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.applovin.mediation.MaxDebuggerActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.je.sdks.adsmob.MobileInterstitialAdsManager;
import com.je.sdks.amp.AmapPermissionHelper;
import com.je.sdks.getui.GeTuiSDKIntentService;
import com.je.sdks.getui.GetuiNotificationReceiver;
import com.je.sdks.google.GoogleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShellSdksTest extends ShellTestBase {

    @Test
    public void admobRewardedAndInterstitialAdsPlayAndReward() {
        idle();
        // The first ask only starts loading and its answer is ignored. After the looper runs, the
        // second ask reports the ad as ready.
        activity.mobAds_RewardVideo_LoadOK(); // the game's first ask starts loading
        idle();
        assertTrue(activity.mobAds_RewardVideo_LoadOK());
        idle();
        activity.mobAds_RewardVideo_Show();
        assertEquals("0&sucess", awaitUnity("MobAds_RewardVideo_Result"));

        // The interstitial reports under the same method name as the rewarded ad, so the earlier
        // message is cleared first. Otherwise awaitUnity would return at once.
        UnityPlayer.clearMessages();
        assertTrue(activity.mobAds_InterstitialVideo_LoadOK());
        activity.mobAds_InterstitialVideo_Show();
        assertEquals("0&sucess", awaitUnity("MobAds_RewardVideo_Result"));
    }

    @Test
    public void aFailedInterstitialLoadWaitsBeforeTheNextOne() throws Exception {
        // An ad unit that gets no ads: the load after the shown one fails.
        Field unit = MobileInterstitialAdsManager.class.getDeclaredField("AD_UNIT_ID");
        unit.setAccessible(true);
        unit.set(MobileInterstitialAdsManager.Instance(), "");
        activity.mobAds_InterstitialVideo_Show();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop runs at most 200 tasks. A failed load that re-posts itself at once would leave
        // the looper busy, and the assertion would then fail instead of the test hanging.
        for (int i = 0; i < 200 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue(main.isIdle());
    }

    @Test
    public void applovinStartsLaterPlaysARewardedAdAndOpensItsDebugger() {
        // Moving the clock 3 s ahead lets the delayed start run, and the following idle runs what
        // that start posted.
        idleFor(3000);
        idle();
        assertTrue(activity.applovin_RewardVideo_LoadOK());
        activity.applovin_RewardVideo_Show();
        assertEquals("0&sucess", awaitUnity("Applovin_RewardVideo_Result"));

        activity.applovin_OpenDebug();
        Intent debugger = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MaxDebuggerActivity.class.getName(), debugger.getComponent().getClassName());
    }

    @Test
    public void googleSignInSilentSignInAchievementsAndSignOut() throws Exception {
        activity.to_google_SignIn();
        idle();
        // The sign-in first signs out, and the game hears that as an empty sign-out result before
        // any sign-in result.
        assertEquals("", UnityPlayer.lastMessage("ToGoogleSignOutResult"));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // The sign-in screen is built from the intent the game started. Its result is then handed
        // back to the game as the system would hand it back.
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        screen.signIn("ann@example.com", "Ann Lee");
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JSONObject user = new JSONObject(awaitUnity("ToGoogleSignInResult"));
        assertEquals("0", user.getString("error"));
        assertEquals("Ann Lee", user.getString("userName"));
        assertFalse(user.getString("idToken").isEmpty());

        activity.google_UnlockAchievement("first_win", 0);
        activity.google_UnlockAchievement("ten_wins", 3);
        activity.google_ScoreLeaderboards("top", 1200);
        // The progress store is named after the signed-in person. The test expects -1 for the
        // achievement unlocked with a count of 0, and the given count for the other one. The score
        // is read as a long.
        android.content.SharedPreferences progress = activity.getSharedPreferences("gms.games." + user.getString("personId"), Context.MODE_PRIVATE);
        assertEquals(-1, progress.getInt("achievement.first_win", 0));
        assertEquals(3, progress.getInt("achievement.ten_wins", 0));
        assertEquals(1200, progress.getLong("leaderboard.top", 0));

        UnityPlayer.clearMessages();
        activity.to_google_signInSilently();
        // A silent sign-in reports the same person as the interactive one.
        assertEquals(user.getString("personId"), new JSONObject(awaitUnity("ToGoogleSignInResult")).getString("personId"));

        activity.to_google_SignOut();
        assertEquals("", awaitUnity("ToGoogleSignOutResult"));
        UnityPlayer.clearMessages();
        // After sign-out a silent sign-in sends nothing at all, not even an error, so the looper
        // is run and the message must still be absent.
        activity.to_google_signInSilently();
        idle();
        assertNull(UnityPlayer.lastMessage("ToGoogleSignInResult"));
    }

    @Test
    public void achievementsAndLeaderboardsAskedBeforeTheSilentSignInOpenNothing() {
        // The account of an earlier start is still on the device; the games clients come with the
        // silent sign-in.
        GoogleSignIn.store(activity).edit().putString(GoogleSignIn.EXTRA_EMAIL, "ann@example.com").commit();
        GoogleManager.Instance().onShowAchievementsRequested();
        GoogleManager.Instance().onShowLeaderboardsRequested();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledGoogleSignInIsAnError() throws Exception {
        activity.to_google_SignIn();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in screen is reported to the game as error 12501.
        assertEquals("12501", new JSONObject(awaitUnity("ToGoogleSignInResult")).getString("error"));
    }

    @Test
    public void facebookLogInFriendsEventsPageAndLogOut() throws Exception {
        activity.facebookGetAppFriends();
        // Asking for friends while logged out opens the login screen first. Once login succeeds,
        // the friends answer is an empty list and no sign-in result is sent.
        assertEquals(64206, facebookLogIn().requestCode);
        assertEquals("[]", awaitUnity("FacebookGetAppFriendsResult"));
        assertNull(UnityPlayer.lastMessage("ToFacebookSignInResult"));

        activity.to_facebook_SignIn();
        facebookLogIn();
        JSONObject user = new JSONObject(awaitUnity("ToFacebookSignInResult"));
        assertEquals("0", user.getString("error"));
        assertEquals("Ann Lee", user.getString("userName"));
        assertFalse(user.getString("token").isEmpty());

        activity.facebookAppEventsReport("level_up");
        // The event is counted in shared preferences under its own name.
        assertEquals(1, activity.getSharedPreferences("com.facebook.appevents", Context.MODE_PRIVATE).getInt("level_up", 0));

        // The page argument holds two addresses split by "@@", and only the part before "@@" is
        // opened here.
        activity.to_facebook_OpenPage("https://www.facebook.com/game@@fb://page/1");
        assertEquals("https://www.facebook.com/game", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.to_facebook_SignOut();
        assertEquals("", UnityPlayer.lastMessage("ToFacebookSignOutResult"));
        // Sign-out sends an empty result and clears the current access token.
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
    }

    /** The user logs in on the Facebook screen the game opened; its result goes back to the game. */
    private ShadowActivity.IntentForResult facebookLogIn() {
        ShadowActivity.IntentForResult logIn = shadowOf(activity).getNextStartedActivityForResult();
        // The helper must run right after a call that opened the login screen; otherwise no
        // started activity is waiting.
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, logIn.intent).setup().get();
        screen.logIn("Ann Lee", "ann@example.com");
        shadowOf(activity).receiveResult(logIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return logIn;
    }

    /** The user backs out of the Facebook screen the game opened. */
    private void facebookCancel() {
        ShadowActivity.IntentForResult logIn = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel gives no result intent, so null is passed.
        shadowOf(activity).receiveResult(logIn.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void aCancelledFacebookLogInIsAnError() throws Exception {
        activity.to_facebook_SignIn();
        facebookCancel();
        assertEquals("onCancel", new JSONObject(awaitUnity("ToFacebookSignInResult")).getString("errmsg"));
    }

    @Test
    public void aCancelledLogInForFriendsAnswersTheFriendsCallerAndALaterSignInItsOwn() throws Exception {
        activity.facebookGetAppFriends();
        facebookCancel();
        // A cancelled login started for friends is reported on the friends method. The later
        // sign-in gets its own result, so the two callers are kept apart.
        assertEquals("onCancel", new JSONObject(awaitUnity("FacebookGetAppFriendsResult")).getString("errmsg"));

        activity.to_facebook_SignIn();
        facebookLogIn();
        assertEquals("Ann Lee", new JSONObject(awaitUnity("ToFacebookSignInResult")).getString("userName"));
    }

    @Test
    public void theLocationHelperAsksOnlyForThePermissionsNotGranted() {
        AmapPermissionHelper helper = AmapPermissionHelper.getInstance();
        helper.init(activity, activity.getApplicationInfo());
        // Every location-related permission but fine location is granted, so the helper is
        // expected to ask for that one alone.
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        helper.onResumeCheck();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
    }

    @Test
    public void pushGivesAClientIdAndABackgroundMessageBecomesANotificationWhoseTapReachesTheGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String cid = PushManager.getInstance().getClientid(app);
        Intent started;
        GeTuiSDKIntentService service = null;
        // Drains every queued service start and builds the push intent service from its own start
        // intent.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (GeTuiSDKIntentService.class.getName().equals(started.getComponent().getClassName())) {
                service = Robolectric.buildService(GeTuiSDKIntentService.class, started).create().startCommand(0, 1).get();
            }
        }
        assertNotNull(service);

        // Stopping the activity puts the game in the background, where a message becomes a
        // notification.
        controller.pause().stop();
        byte[] payload = "{\"title\":\"Gift\",\"message\":\"Open now\",\"type\":\"1\",\"value\":\"42\",\"attach_info\":\"x\"}"
                .getBytes(StandardCharsets.UTF_8);
        // The tap result joins type, value and attach_info with "|", so this payload gives
        // "1|42|x".
        service.onReceiveMessageData(service, new GTTransmitMessage("app", cid, app.getPackageName(), "t1", "m1", payload));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GetuiNotificationReceiver.class.getName(), tap.getComponent().getClassName());
        // The tap is delivered straight to the receiver. It passes the info to the game, removes
        // the notification, reopens the game activity and keeps the info for the game to read
        // later.
        new GetuiNotificationReceiver().onReceive(app, tap);
        assertEquals("1|42|x", UnityPlayer.lastMessage("GetuiNotificationClickResult"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnityGameActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("1|42|x", activity.getGetuiNotificationInfo());
    }

    @Test
    public void aMessageWhileTheGameIsInFrontWaitsUntilItGoesToTheBackground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GeTuiSDKIntentService service = Robolectric.buildService(GeTuiSDKIntentService.class).create().get();
        // The game activity is listed as the top task, so the game counts as in front and the
        // message is held back.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                java.util.Collections.singletonList(runningTask(app)));
        byte[] payload = "{\"title\":\"Later\",\"message\":\"m\",\"type\":\"2\",\"value\":\"7\"}".getBytes(StandardCharsets.UTF_8);
        service.onReceiveMessageData(service, new GTTransmitMessage("app", "cid", app.getPackageName(), "t2", "m2", payload));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        controller.pause().stop();
        // Stopping the activity posts the held message.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aPushThatIsNoMessageIsDropped() {
        Context app = RuntimeEnvironment.getApplication();
        GeTuiSDKIntentService service = Robolectric.buildService(GeTuiSDKIntentService.class).create().get();
        controller.pause().stop();
        // A non-JSON text and a blank payload are both dropped without a notification, even with
        // the game in the background.
        for (String payload : new String[]{"Open now", " "}) {
            service.onReceiveMessageData(service, new GTTransmitMessage("app", "cid", app.getPackageName(), "t3", "m3",
                    payload.getBytes(StandardCharsets.UTF_8)));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    private static android.app.ActivityManager.RunningTaskInfo runningTask(Context app) {
        // Builds the task record the activity manager reports, with the game activity as both top
        // and base.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app, UnityGameActivity.class);
        task.baseActivity = task.topActivity;
        return task;
    }
}
