/*
 * Nothing reaches AppLovin's servers: initialize only checks that the key is non-empty and calls
 * the listener for no other key. Both debuggers open a plain text screen of the stub's state
 * instead of AppLovin's debugger.
 */
package com.applovin.sdk;

/*
 * Stand-in for AppLovin's SDK entry (com.applovin.sdk.AppLovinSdk). The ad service is not part of
 * this build: initialising with an SDK key completes on the main thread, and the debuggers open the
 * stand-in debugger screen, which shows the SDK's state.
 */

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxDebuggerActivity;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;
    private String sdkKey;
    private boolean initialized = false;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkKey = configuration.getSdkKey();
            initialized = sdkKey != null && !sdkKey.isEmpty();
            if (initialized && listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showCreativeDebugger() {
        if (settings.isCreativeDebuggerEnabled()) {
            showDebugger("Creative debugger");
        }
    }

    public void showMediationDebugger() {
        showDebugger("Mediation debugger");
    }

    private void showDebugger(String title) {
        Intent intent = new Intent(context, MaxDebuggerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MaxDebuggerActivity.EXTRA_TITLE, title);
        intent.putExtra(MaxDebuggerActivity.EXTRA_STATE, "SDK key: " + sdkKey + "\nInitialized: " + initialized
                + "\nMediation provider: " + mediationProvider + "\nVerbose logging: " + settings.isVerboseLoggingEnabled());
        context.startActivity(intent);
    }
}
