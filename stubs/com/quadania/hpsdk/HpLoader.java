package com.quadania.hpsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quadania.hpsdk.base.IHpSvc;

/**
 * Stand-in for the game-protection engine's loader (it loads the engine's native service, which
 * isn't available here). The service it hands out protects nothing: each created service gets one
 * binder, named for the service, that every client binds to; started, it stays until stopped.
 */
public class HpLoader {
    private static final String TAG = "HpLoader";

    public static IHpSvc doLoadSvc() {
        return new Svc();
    }

    private static class Svc implements IHpSvc {
        private Binder binder;

        @Override
        public void onCreate(Service service) {
            binder = new Binder();
            binder.attachInterface(null, "com.quadania.hpsdk.HpService");
            Log.i(TAG, "service created");
        }

        @Override
        public void onDestroy() {
            binder = null;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }

        @Override
        public void onRebind(Intent intent) {
        }

        @Override
        public boolean onUnbind(Intent intent) {
            return true;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            return Service.START_STICKY;
        }
    }
}
