package com.quadania.hpsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the vendor's game-protection engine entry (a native anti-cheat service that isn't
 * available here). It logs what the SDK tells it (the finished init, the logged-in user) and records
 * the lifecycle state; it protects nothing. At Initialize it binds the protection service
 * (HpService) and keeps the service's binder while connected.
 */
public class HpStub {
    private static final String TAG = "HpStub";
    private static String state = "none";
    private static IBinder service;
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static void Initialize(Context ctx) {
        Context context = ctx.getApplicationContext();
        Log.i(TAG, "Initialize");
        context.bindService(new Intent(context, HpService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void OnGiantSdkFinishedInit(String version, String gameId, String channelId) {
        Log.i(TAG, "sdk init " + version + " game " + gameId + " channel " + channelId);
    }

    public static void OnGiantUserLogin(String accid, String entity, String sign) {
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

    /**
     * The protection service's binder, null until it is connected.
     */
    public static IBinder getService() {
        return service;
    }
}
