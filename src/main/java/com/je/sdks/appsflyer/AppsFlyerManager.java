/*
 * Wraps the AppsFlyer SDK behind a lazily created shared instance. application_init_sdk reads the
 * dev key from resources, falls back to the device ANDROID_ID as customer user ID when none is
 * stored, then runs init and start on the AppsFlyerLib singleton. The two event methods build a
 * one-entry parameter map and pass it straight to AppsFlyerLib.logEvent with the caller's Context;
 * they do not use the stored Application.
 */
package com.je.sdks.appsflyer;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.unity3d.player.R;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyr : 统计库
 */
public class AppsFlyerManager {
    private static AppsFlyerManager instance = null;

    /**
     * The instance is created on the first call and the same object is returned afterwards.
     */
    public static AppsFlyerManager Instance() {
        if (instance == null) {
            instance = new AppsFlyerManager();
        }

        return instance;
    }

    private Application mApplication;

    /**
     * Sets a fallback customer user ID, then initializes and starts the SDK. The Application is
     * kept in mApplication for later use.
     */
    public void application_init_sdk(Application application) {
        this.mApplication = application;
        String devKey = this.mApplication.getString(R.string.appsflyer_devkey);

        // Only the two failure callbacks log anything; conversion and app-open attribution data
        // arrive in empty bodies and are discarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                logD("onConversionDataFail: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                logD("onAttributionFailure: " + errorMessage);
            }
        };

        //  设置客户ID，在 init 之前调用
        //如果尚未设置客户ID
        String appUserId = AppsFlyerProperties.getInstance().getString("AppUserId");
        if (appUserId == null || appUserId.isEmpty()) {
            // ANDROID_ID is a per-device value, so every user on the same device gets the same
            // fallback ID until another ID is stored.
            String androidId = Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setCustomerUserId(androidId);
        }

        // init takes the application context and the listener above; start then runs on the
        // Application.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, mApplication.getApplicationContext());
        AppsFlyerLib.getInstance().start(mApplication);
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    public void setCustomerUserId(Context context, String uid, String guid) {
        // The ID is joined with an underscore, e.g. uid "42" and guid "a7" give "42_a7"; a null
        // part becomes the text "null".
        String userId = uid + "_" + guid;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_customer_user_id", userId);
        // The ID only travels as a parameter of an af_login event; AppsFlyerLib.setCustomerUserId
        // is not called here.
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue);
    }

    public void setEvent(Context context, String eventName, String eventValue) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        // The event name doubles as the only parameter key, e.g. setEvent(ctx, "level_up", "5")
        // logs "level_up" with {"level_up": "5"}.
        eventValues.put(eventName, eventValue);
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
    }

    private void logD(String msg) {
        Log.d("Unity AppsFlyer", msg);
    }
}
