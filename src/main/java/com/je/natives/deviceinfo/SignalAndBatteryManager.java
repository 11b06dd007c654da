/*
 * Runs two reports for the game, each on its own: a main-thread loop that polls network type and
 * signal level, and a receiver for the battery broadcast. Each start call first stops the running
 * report of its kind, so only one callback id per kind is live at a time. The single shared
 * instance holds the task and the receiver so that the stop calls can find them.
 */
package com.je.natives.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.je.natives.CallUnityHelper;
import com.je.util.SystemUtils;

/**
 * Reports to the game, until stopped: the signal every 2 s as "id:network,level" (level 0-4) under
 * GetSignalInfoResult, and each battery change as "id:percent,charging" (charging 1 or 0) under
 * GetBatteryInfoResult.
 */
public class SignalAndBatteryManager {
    private static final long SIGNAL_PERIOD_MS = 2000;
    private static SignalAndBatteryManager instance;

    /**
     * Bound to the main looper, so each signal poll, including the system service lookups, runs on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable signalTask;
    private Context batteryContext;
    private BroadcastReceiver batteryReceiver;

    public static SignalAndBatteryManager getInstance() {
        if (instance == null) {
            instance = new SignalAndBatteryManager();
        }
        return instance;
    }

    public void getSignalInfo(final Context context, final int callbackId) {
        stopGetSignalInfo();
        // The Runnable posts itself again after each report; removeCallbacks on this same object
        // is what ends the loop.
        signalTask = new Runnable() {
            @Override
            public void run() {
                String network = SystemUtils.getNetStatus(context);
                CallUnityHelper.getInstance().CallBack("GetSignalInfoResult",
                        callbackId + ":" + network + "," + signalLevel(context, network));
                handler.postDelayed(this, SIGNAL_PERIOD_MS);
            }
        };
        // The first report goes out as soon as the main thread is free, then about every
        // SIGNAL_PERIOD_MS.
        handler.post(signalTask);
    }

    public void stopGetSignalInfo() {
        if (signalTask != null) {
            handler.removeCallbacks(signalTask);
            signalTask = null;
        }
    }

    public void getBatteryInfo(Context context, final int callbackId) {
        stopGetBatteryInfo();
        // The receiver is registered on the application context, and stopGetBatteryInfo
        // unregisters it from that same stored context.
        batteryContext = context.getApplicationContext();
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                // For example, level 45 at scale 50 gives 90; a missing level or a scale of zero
                // or less gives -1.
                int percent = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
                CallUnityHelper.getInstance().CallBack("GetBatteryInfoResult", callbackId + ":" + percent + "," + (charging ? 1 : 0));
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
        // registering as well as each later change.
        batteryContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void stopGetBatteryInfo() {
        if (batteryReceiver != null) {
            batteryContext.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    /**
     * Wi-Fi RSSI is sorted into 5 buckets (0-4), and any other network reads the telephony level,
     * which also runs 0-4; a missing service or signal reading gives 0.
     */
    private static int signalLevel(Context context, String network) {
        if ("wifi".equals(network)) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi == null ? 0 : WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength strength = tm == null ? null : tm.getSignalStrength();
        return strength == null ? 0 : strength.getLevel();
    }
}
