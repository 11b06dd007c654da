package com.quadania.mobileappsdk.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.galbevel.channel.hwxiaomi.ZTLibHWXiaomi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.sdkserver.ZTSdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as the game does: an activity, IZTLibBase.newInstance, the SDK's hosts pointed at
 * the server stand-in; records what the game's listener receives.
 */
public abstract class SdkTestBase {
    protected ZTSdkServer server;
    protected Activity activity;
    protected IZTLibBase sdk;
    protected final Listener listener = new Listener();

    @Before
    public void startSdk() throws Exception {
        IZTLibBase.delInstance();
        ZTLibHWXiaomi.billingClient = null;
        GAAntiAddictionApi.getInstance().clear();
        GAAntiAddictionApi.isShowing = false;
        server = ZTSdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
        server.pointSdkAtMe();
        sdk = IZTLibBase.getInstance();
    }

    @After
    public void stopSdk() {
        GAAntiAddictionApi.getInstance().clear();
        server.stop();
    }

    /** Init with the privacy policy already agreed, as on every run after the first. */
    protected void init(String gameId) {
        ZTSharedPrefs.putPair(activity, "giant_user_agree_privacy", true);
        sdk.initQuadaNia(gameId, "Demo", true, listener);
        await(8, 0);
    }

    protected JSONObject login() {
        sdk.loginQuadaNia("", "", false);
        return await(1, 0);
    }

    /** The parameters of a callFunction: key, value, key, value ... */
    protected static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Runs the main looper until the listener got (what, errcode); returns its data. */
    protected JSONObject await(int what, int errcode) {
        return listener.await(what, errcode);
    }

    /** Runs the main looper until done (10 s at most); whether it was. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** The gallery answers the screen's last request for a result with a PNG of that size; the request. */
    public static ShadowActivity.IntentForResult pickPicture(Activity screen, int width, int height) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(screen, width, height))));
        return pick;
    }

    /** The picture a gallery hands back: a plain PNG of that size in the app's cache. */
    public static File picture(Context context, int width, int height) throws IOException {
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The game's listener: records what the SDK hands it. */
    public static class Listener implements IZTListener {
        final List<Object[]> received = new CopyOnWriteArrayList<Object[]>();

        @Override
        public void onFinished(int what, int errcode, JSONObject data) {
            received.add(new Object[]{what, errcode, data});
        }

        /** Runs the main looper until (what, errcode) came; takes it out and returns its data. */
        public JSONObject await(int what, int errcode) {
            if (!waitFor(() -> first(what) != null)) {
                fail("no what " + what + " in " + received.size() + " messages");
            }
            Object[] m = first(what);
            received.remove(m);
            if ((Integer) m[1] != errcode) {
                fail("what " + what + " came with errcode " + m[1] + ": " + m[2]);
            }
            return (JSONObject) m[2];
        }

        private Object[] first(int what) {
            for (Object[] m : received) {
                if ((Integer) m[0] == what) {
                    return m;
                }
            }
            return null;
        }
    }
}
