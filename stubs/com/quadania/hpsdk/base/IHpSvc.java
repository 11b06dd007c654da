package com.quadania.hpsdk.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the game-protection engine's service interface (the engine is a native library that
 * isn't available here): the part of HpService's work the engine does, one call per Service
 * callback.
 */
public interface IHpSvc {
    void onCreate(Service service);

    void onDestroy();

    IBinder onBind(Intent intent);

    void onRebind(Intent intent);

    boolean onUnbind(Intent intent);

    int onStartCommand(Intent intent, int flags, int startId);
}
