/*
 * Robolectric tests for the game activity's links, device and network queries, battery and signal
 * polling, assets, clipboard, notifications, vibration, quitting, and the SDK it starts on launch.
 * Most tests call a method on the activity that ShellTestBase sets up. They then read the result
 * from the return value, from a UnityPlayer message (awaited when the reply comes later) or from a
 * Robolectric shadow. A few tests build new activities from their own intents to check launch-time
 * behaviour.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quadania.hpsdk.HpStub;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class UnityGameActivityTest extends ShellTestBase {

    @Test
    public void launchStartsTheSdkAndTheLifecycleReachesIt() {
        assertNotNull(IZTLibBase.getInstance());
        // HpStub's state follows each lifecycle step the controller drives.
        assertEquals("resumed", HpStub.getState());

        controller.pause();
        assertEquals("paused", HpStub.getState());
        controller.stop();
        assertEquals("stopped", HpStub.getState());
        // After stop, the activity returns through restart, start and resume in that order.
        controller.restart().start().resume();
        assertEquals("resumed", HpStub.getState());
    }

    @Test
    public void aLinkThatOpensTheGameIsReadOnceAndTheFullLinkStays() {
        Uri link = Uri.parse("jegame://open?jumpType=shop&jumpValue=12");
        Intent view = new Intent(Intent.ACTION_VIEW, link).setClass(activity, UnityGameActivity.class).putExtra("payload", "p");
        UnityGameActivity opened = org.robolectric.Robolectric.buildActivity(UnityGameActivity.class, view).setup().get();

        // The whole link goes to the game unchanged.
        assertEquals(link.toString(), UnityPlayer.lastMessage("SetActionUriParmams"));
        assertEquals(link.toString(), opened.getActionUriParmams());
        // jumpType and jumpValue are joined with "_", so shop and 12 give "shop_12". The next call
        // returns null, so the value is read once.
        assertEquals("shop_12", opened.onGetAwakeGameUrlInfo());
        assertNull(opened.onGetAwakeGameUrlInfo());

        // A new intent replaces the link info, and it can be read once again.
        opened.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jegame://open?jumpType=mail&jumpValue=3")));
        assertEquals("mail_3", opened.onGetAwakeGameUrlInfo());
        assertEquals("", opened.getGetuiNotificationInfo());
    }

    @Test
    public void theFirstLaunchAfterAnUpdateIsTold() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // An update time of now makes the first launch report an installed launch; a second launch
        // with the same time reports false.
        info.lastUpdateTime = System.currentTimeMillis();
        UnityGameActivity updated = org.robolectric.Robolectric.buildActivity(UnityGameActivity.class, launchIntent()).setup().get();
        assertTrue(updated.isInstalledLaunch());
        UnityGameActivity again = org.robolectric.Robolectric.buildActivity(UnityGameActivity.class, launchIntent()).setup().get();
        assertFalse(again.isInstalledLaunch());
    }

    @Test
    public void deviceFacts() throws Exception {
        assertFalse(activity.getCPUName().isEmpty());
        assertTrue(activity.getCPUNumber() > 0);
        assertEquals(Build.SUPPORTED_ABIS[0], activity.getCPUABI());
        assertEquals(Build.VERSION.SDK_INT, activity.getOSBuildVersion());
        assertEquals("official", activity.getChannelInfo());
        assertEquals("out|391", activity.GetResDomain());

        // The Android ID is read from secure settings.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", activity.getMobileAndroidID());

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // The expected value is the SHA-1 of the signature bytes, as uppercase two-digit hex pairs
        // joined by colons.
        byte[] digest = MessageDigest.getInstance("SHA1").digest(new byte[]{1, 2, 3});
        StringBuilder expected = new StringBuilder();
        for (byte b : digest) {
            expected.append(expected.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), activity.getSHA1());

        assertFalse(activity.isEmulator());
        // A generic sdk_gphone fingerprint makes isEmulator report true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(activity.isEmulator());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        // An LTE mobile network with operator "Carrier" gives "4g,Carrier": the network type, a
        // comma, then the operator name.
        assertEquals("4g,Carrier", activity.getNetTypeAndName());
    }

    @Test
    public void signalAndBatteryAreReportedUntilStopped() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.getSignalInfo(7);
        // The reply starts with the request id and a colon, then the network type.
        assertTrue(awaitUnity("GetSignalInfoResult").startsWith("7:wifi,"));
        activity.stopGetSignalInfo();
        UnityPlayer.clearMessages();
        // Five seconds of idle time with no new message show that the polling stopped.
        idleFor(5000);
        assertNull(UnityPlayer.lastMessage("GetSignalInfoResult"));

        activity.getBatteryInfo(8);
        // Level 45 on a scale of 100 while charging gives "8:45,1".
        activity.sendBroadcast(battery(45, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("8:45,1", awaitUnity("GetBatteryInfoResult"));
        activity.stopGetBatteryInfo();
        UnityPlayer.clearMessages();
        // After stopping, a later battery broadcast sends nothing.
        activity.sendBroadcast(battery(44, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertNull(UnityPlayer.lastMessage("GetBatteryInfoResult"));
    }

    private static Intent battery(int level, int status) {
        // A scale of 100 makes the level a percentage.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void tracertReportsTheRouteToTheHost() {
        activity.RunTracert("127.0.0.1", 3);
        // The first hop to the loopback address is line "1" naming 127.0.0.1.
        assertTrue(awaitUnity("TracertResult").startsWith("1 127.0.0.1 "));
    }

    @Test
    public void clipboardKeepsWhatTheGamePasted() {
        // The clipboard reads as empty before anything is pasted.
        assertEquals("", activity.getClipBoard());
        activity.pasteToBoard("hello");
        // The paste is posted, so queued work runs before reading.
        idle();
        assertEquals("hello", activity.getClipBoard());
    }

    @Test
    public void assetBundlesAreReadFromTheApkOrAFile() throws Exception {
        String asset = "ztsdk_config.properties";
        byte[] bytes;
        try (InputStream in = activity.getAssets().open(asset)) {
            bytes = in.readAllBytes();
        }
        assertTrue(activity.CheckAssetExist(asset));
        assertFalse(activity.CheckAssetExist("none.bundle"));
        // A jar:file URL with "!/assets/" is read as the named asset inside the APK.
        assertArrayEquals(bytes, activity.LoadAssetbundle("jar:file:///data/app/base.apk!/assets/" + asset));
        assertEquals(new String(bytes, "UTF-8"), activity.LoadAssetbundleText(asset));
        assertTrue(activity.IsExistAssetbundle(asset));
        assertFalse(activity.IsExistAssetbundle("none.bundle"));

        File moved = new File(activity.getFilesDir(), "bundles/" + asset);
        activity.MoveStreamAssetbundle(asset, moved.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
        // A plain path is read from the file system.
        assertArrayEquals(bytes, activity.LoadAssetbundle(moved.getPath()));
    }

    @Test
    public void notificationSettingIsReadAndItsPageOpened() {
        assertTrue(activity.checkNotifySetting());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(activity.checkNotifySetting());

        activity.openNotifyView();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
        // The settings page is opened for this app through EXTRA_APP_PACKAGE.
        assertEquals(activity.getPackageName(), page.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void vibratesForTheTimeAsked() {
        activity.setVibrator(250);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    @SuppressWarnings("removal")
    public void quittingFinishesTheGameAndEndsTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        int[] exitStatus = {-1};
        // Catches System.exit. checkPermission allows every other check, and checkExit records the
        // status and throws so the test process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.applicationQuit();
            // Reaching this line means applicationQuit returned without calling exit.
            fail("the process did not end");
        } catch (SecurityException expected) {
            assertEquals(0, exitStatus[0]);
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        // Before exiting, the activity also finishes and kills its own process.
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theGameDrivesTheSdkStartedByTheActivity() {
        SdkTestBase.Listener listener = new SdkTestBase.Listener();
        IZTLibBase sdk = IZTLibBase.getInstance();
        // Privacy consent is stored before init.
        ZTSharedPrefs.putPair(activity, "giant_user_agree_privacy", true);
        sdk.initQuadaNia("5284", "Demo", true, listener);
        listener.await(8, 0);
        sdk.loginQuadaNia("", "", false);
        // The login reply is a JSON object whose accid must match the SDK's stored user.
        JSONObject user = listener.await(1, 0);
        assertTrue(sdk.isLogined());
        assertEquals(user.optString("accid"), sdk.getLoginUserInfo().getAccid());
    }
}
