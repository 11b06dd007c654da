package com.quadania.hpsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor's game-protection engine entry (a native anti-cheat service that isn't
 * available here). It records what the SDK tells it: the context, the finished init and the
 * logged-in user, and the lifecycle state; it protects nothing.
 */
public class HpStub {
    private static final String TAG = "HpStub";
    private static Context context;
    private static String userId;
    private static String state = "none";

    public static void Initialize(Context ctx) {
        context = ctx.getApplicationContext();
        Log.i(TAG, "Initialize");
    }

    public static void OnGiantSdkFinishedInit(String version, String gameId, String channelId) {
        Log.i(TAG, "sdk init " + version + " game " + gameId + " channel " + channelId);
    }

    public static void OnGiantUserLogin(String accid, String entity, String sign) {
        userId = accid;
        Log.i(TAG, "user " + accid);
    }

    public static void OnStart() {
        state = "started";
    }

    public static void OnRestart() {
        state = "restarted";
    }

    public static void OnResume() {
        state = "resumed";
    }

    public static void OnPause() {
        state = "paused";
    }

    public static void OnStop() {
        state = "stopped";
    }

    public static void OnDestroy() {
        state = "destroyed";
    }

    /**
     * The last lifecycle call, for checks.
     */
    public static String getState() {
        return state;
    }
}
