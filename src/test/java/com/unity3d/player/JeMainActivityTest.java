/*
 * Checks the older launcher activity through Robolectric, from the first start to later ones.
 * setUp clears shared singletons before each test, start() builds the activity through its whole
 * start-up, and agree() taps the button on the newest dialog and then drains the main looper.
 * Results are read from shared preferences, files, dialog state, the Unity player's pause flag and
 * the activities the app starts. waitFor polls for work that finishes on other threads.
 */
package com.unity3d.player;

import static com.quadania.mobileappsdk.common.SdkTestBase.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import com.je.game.JeMainActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The older main activity, started as the launcher would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class JeMainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Singletons and caches survive from test to test in one JVM, so a start must not find an
        // SDK instance made by an earlier test.
        ShellTestBase.newProcess();
    }

    private static ActivityController<JeMainActivity> start() {
        return Robolectric.buildActivity(JeMainActivity.class).setup();
    }

    /** Agrees to the policy dialog the first start shows. */
    private static void agree() {
        // Only the first start shows this dialog, so agree() is meant to follow start() at once.
        Dialog policy = ShadowDialog.getLatestDialog();
        policy.findViewById(R.id.button_yes).performClick();
        ShellTestBase.idle();
    }

    @Test
    public void firstStartAsksForThePolicyThenStartsUnityAndTheSdk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File shaders = new File(app.getExternalCacheDir(), "UnityShaderCache");
        // Puts a stale file in the shader cache, which the first start is expected to empty.
        shaders.mkdirs();
        Files.write(new File(shaders, "old.bin").toPath(), new byte[]{1});

        ActivityController<JeMainActivity> controller = start();
        JeMainActivity activity = controller.get();
        SharedPreferences state = app.getSharedPreferences("VersionUpdateState", Context.MODE_PRIVATE);
        // The launch count is 1 while the activity runs and drops back to 0 once it stops, as
        // checked below.
        assertEquals(1, state.getInt("user_launch_times", 0));
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertTrue(activity.mUnityPlayer.isPaused());
        // Patching runs off the main thread, so the flag is polled until it clears. Only after
        // that can the test check whether a patch was applied.
        assertTrue(waitFor(() -> !activity.m_NativeIsPatching));
        assertFalse(activity.m_NativePatch);
        assertTrue(waitFor(() -> shaders.list().length == 0));
        assertTrue(waitFor(() -> "1.0.1".equals(state.getString("Remove_Shader_AppVersion", ""))));

        agree();
        assertFalse(policy.isShowing());
        assertFalse(activity.mUnityPlayer.isPaused());
        assertNotNull(IZTLibBase.getInstance());

        controller.pause().stop();
        assertEquals(0, state.getInt("user_launch_times", 1));

        // Clears the dialog record so that a dialog shown by the second start could not be mixed
        // up with the first start's one.
        ShadowDialog.reset();
        JeMainActivity second = start().get();
        // With the policy already agreed in this process, the second start shows no dialog and
        // Unity runs at once.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(second.mUnityPlayer.isPaused());
    }

    @Test
    public void decliningThePolicyLeavesTheGame() {
        JeMainActivity activity = start().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no).performClick();
        assertTrue(activity.isFinishing());
        // Declining finishes the activity and leaves Unity paused.
        assertTrue(activity.mUnityPlayer.isPaused());
    }

    @Test
    public void aSeeThroughWebPageKeepsUnityRunningUnderIt() {
        ActivityController<JeMainActivity> controller = start();
        agree();
        JeMainActivity activity = controller.get();
        assertEquals("official", activity.getChannelInfo());

        // While this page is open, the next pause leaves Unity running. After a resume, a later
        // pause pauses Unity as usual.
        activity.openWebView("file:///android_asset/guide.html", 0, 1);
        controller.pause();
        assertFalse(activity.mUnityPlayer.isPaused());
        controller.resume().pause();
        assertTrue(activity.mUnityPlayer.isPaused());
    }

    @Test
    public void aPickedPhotoReachesTheGame() throws Exception {
        ActivityController<JeMainActivity> controller = start();
        agree();
        JeMainActivity activity = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), ShellTestBase.resolveInfo("picker"));
        activity.takePhoto("avatar", 32, 32, activity.getFilesDir().getPath(), 80, 0);
        ShellTestBase.idle();
        SdkTestBase.pickPicture(activity, 40, 40);
        // The game's message holds the path of the saved picture, which must exist as a file.
        assertTrue(new File(ShellTestBase.awaitUnity("SelectPhotoOK")).isFile());
    }

    @Test
    public void anUpdateIsDownloaded() throws Exception {
        // Filling each index with (byte) i repeats 0 to 255. Index 256 holds 0 again, so a chunk
        // written at the wrong offset would fail the byte-by-byte comparison.
        byte[] apk = new byte[100_000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port, which the URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        try {
            ActivityController<JeMainActivity> controller = start();
            agree();
            JeMainActivity activity = controller.get();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.installAPKNative("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            File target = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "SK64UpdateAPK.apk");
            // The download runs in the background, so the test waits until all 100,000 bytes are
            // on disk.
            assertTrue(waitFor(() -> target.length() == apk.length));
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
            // Then it is installed, which first opens the unknown-sources settings.
            assertTrue(waitFor(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction());
            }));
        } finally {
            // In finally, with no grace period, the port is freed even when an assertion above
            // fails.
            server.stop(0);
        }
    }
}
