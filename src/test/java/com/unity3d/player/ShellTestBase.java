package com.unity3d.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.je.natives.photos.PromptPhotoPickerManager;
import com.je.sdks.adsmob.MobileAdsManager;
import com.je.sdks.adsmob.MobileInterstitialAdsManager;
import com.je.sdks.google.GoogleManager;
import com.je.util.SharePreferenceUtils;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.quadania.sdkserver.ZTSdkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Starts the game as the device does: the manifest's application, then the launcher activity with
 * the launch intent, the SDK's hosts pointed at the server stand-in. Reads what the game receives.
 */
public abstract class ShellTestBase {
    protected ZTSdkServer server;
    protected ActivityController<UnityGameActivity> controller;
    protected UnityGameActivity activity;

    @Before
    public void startGame() throws Exception {
        newProcess();
        server = ZTSdkServer.start();
        controller = Robolectric.buildActivity(UnityGameActivity.class, launchIntent()).setup();
        activity = controller.get();
        server.pointSdkAtMe();
    }

    /** Drops what another test set up, as a new process has none: the game's start makes it. */
    static void newProcess() throws Exception {
        IZTLibBase.delInstance();
        UnityPlayer.clearMessages();
        SharePreferenceUtils.setDefaultPreference(null, null);
        forget(MobileAdsManager.class, "instance");
        forget(MobileInterstitialAdsManager.class, "instance");
        PromptPhotoPickerManager.destroyInstance();
        forget(GoogleManager.class, "instance");
        // The FileProvider keeps the roots it read, and each test has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric keeps the unknown-sources grant from test to test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    private static void forget(Class<?> manager, String field) throws Exception {
        Field instance = manager.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** What the package manager gives for another app's screen. */
    protected static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.isDefault = true;
        return info;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the game got a call of method (10 s at most); its message. */
    protected static String awaitUnity(String method) {
        if (!SdkTestBase.waitFor(() -> UnityPlayer.lastMessage(method) != null)) {
            fail("the game got no " + method);
        }
        return UnityPlayer.lastMessage(method);
    }

    /** An NV21 frame: the code in black on white in the brightness plane, grey colour planes. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = x >= left && x < left + side && y >= top && y < top + side && matrix.get(x - left, y - top);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }
}
