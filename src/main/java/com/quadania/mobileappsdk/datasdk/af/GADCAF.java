/*
 * Forwards game analytics events to the AppsFlyer SDK and sets that SDK up when the application
 * starts. onGAEvent drops events with an empty id, ids starting with "pt." and the ids 2008 and
 * 8001, then maps the rest: 2007 becomes af_purchase, 1010 becomes af_login, pt_1010 becomes
 * af_complete_registration, 3333 is sent under its own EventName field, and any other id is sent
 * under the id itself. initAD registers a listener that only logs attribution results, starts
 * AppsFlyer, then sets the customer user id and stores both ids. onApplicationCreate is the
 * lifecycle hook that calls initAD.
 */
package com.quadania.mobileappsdk.datasdk.af;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.data.GADCAppUnid;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/*
 * AppsFlyer data channel
 */
public class GADCAF extends IGADCBase {
    private static final String TAG = "GADCAF";

    /*
     * GA Event, SDK enquiry from GAME, will pass data and upload
     */
    @Override
    public void onGAEvent(String eventId, String eventData) {
        super.onGAEvent(eventId, eventData);
        Log.i(TAG, "onGAEvent,eventId:" + eventId + ",eventData:" + eventData);
        // An empty id returns before any parsing or upload, so nothing is logged to AppsFlyer for
        // it.
        if (TextUtils.isEmpty(eventId)) {
            Log.i(TAG, "onGAEvent,eventId null");
            return;
        }
        // Replacing empty data with "{}" lets the branches below parse it, since new
        // JSONObject("") would throw; the event is then sent with an empty value map.
        if (TextUtils.isEmpty(eventData)) {
            eventData = new JSONObject().toString();
            Log.i(TAG, "onGAEvent,eventData null,init:" + eventData);
        }
        // The prefix check uses a dot, so "pt_1010" is not caught here and reaches its own branch
        // below.
        if (!TextUtils.isEmpty(eventId) && eventId.startsWith("pt.")) {
            Log.i(TAG, "onGAEvent,pt.event return");
            return;
        }

        // Any parse or lookup failure in the branches lands in the catch at the end, which only
        // logs it; the event is then not uploaded.
        try {
            if ("2008".equals(eventId) || "8001".equals(eventId)) {
                Log.i(TAG, "onGAEvent,2008 8001 event return");
                return;
            } else if ("2007".equals(eventId)) {
                // 充值参数转化
                Log.i(TAG, "2007 type");
                JSONObject resJsonObj = new JSONObject(eventData);
                String payType = "0";
                if (resJsonObj.has("pay_type")) {
                    payType = resJsonObj.optString("pay_type", "0");
                }
                String isSucc = "0";
                if (resJsonObj.has("is_success")) {
                    isSucc = resJsonObj.optString("is_success", "0");
                }
                // Both flags must equal "1"; for example pay_type "1" with is_success "0" returns
                // here without a purchase event. optString also turns a numeric 1 into "1".
                if (!"1".equals(payType) || !"1".equals(isSucc)) {
                    // 只处理 pay_type 和 is_success 都为 1 的
                    Log.i(TAG, "payType,isSuccess is not 1,:payType:" + payType + ",isSuccess:" + isSucc);
                    return;
                }

                // Each field keeps its default only when the key is absent; a present but
                // non-numeric content_num gives 0 from optInt, not 1.
                int currencyAmount = 0;
                if (resJsonObj.has("currency_amount")) {
                    currencyAmount = resJsonObj.optInt("currency_amount");
                }
                String currency = "";
                if (resJsonObj.has("currency")) {
                    currency = resJsonObj.optString("currency");
                }
                int contentNum = 1;
                if (resJsonObj.has("content_num")) {
                    contentNum = resJsonObj.optInt("content_num");
                }

                String contentName = "";
                if (resJsonObj.has("content_name")) {
                    contentName = resJsonObj.optString("content_name");
                }
                String contentId = "";
                if (resJsonObj.has("content_id")) {
                    contentId = resJsonObj.optString("content_id");
                }

                Map<String, Object> dataMap = new HashMap<String, Object>();
                // The amount arrives in hundredths and dividing by 100.0f keeps the fraction:
                // currency_amount 1999 gives 19.99 for both revenue and price.
                dataMap.put("af_revenue", currencyAmount / 100.0f);
                dataMap.put("af_price", currencyAmount / 100.0f);
                dataMap.put("af_currency", currency);
                dataMap.put("af_quantity", contentNum);
                dataMap.put("af_content_id", contentId);
                dataMap.put("af_content", contentName);

                // The order id is added only when present and non-empty, so purchases without one
                // carry no af_order_id key.
                String orderId = resJsonObj.optString("order_id", "");
                if (!TextUtils.isEmpty(orderId)) {
                    dataMap.put("af_order_id", orderId);
                }
                // If reading the app id throws, appid stays "" and the purchase is still sent.
                String appid = "";
                try {
                    appid = (GADCSDKApi.instance().appId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // When the app id equals "5284" the purchase is only written to the log and never
                // sent to AppsFlyer.
                if (TextUtils.equals("5284", appid)) {
                    Log.i(TAG, "appId is 5284:");
                } else {
                    AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, "af_purchase", dataMap);
                }
                Log.i(TAG, "onGAEvent 2007 upload end");
            } else if ("1010".equals(eventId)) {
                // 登陆
                Log.i(TAG, "1010 type");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                JSONObject resJsonObj = new JSONObject(eventData);
                // Every top-level key is copied as is; nested objects and arrays stay org.json
                // values inside the map.
                Iterator keys = resJsonObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object data = resJsonObj.get(key);
                    eventValue.put(key, data);
                }
                AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, "af_login", eventValue);
                Log.i(TAG, "onGAEvent 1010 upload end");
            } else if ("pt_1010".equals(eventId)) {
                Log.i(TAG, "pt_1010 type");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                JSONObject resJsonObj = new JSONObject(eventData);
                Iterator keys = resJsonObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object data = resJsonObj.get(key);
                    eventValue.put(key, data);
                }
                AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, "af_complete_registration", eventValue);
                Log.i(TAG, "onGAEvent PT_1010 upload end");
            } else if ("3333".equals(eventId)) {
                // 透传别人的
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The name sent comes from the EventName field, falling back to the event id;
                // EventName is also copied into the values along with the other keys.
                JSONObject resJsonObj = new JSONObject(eventData);
                Iterator keys = resJsonObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object data = resJsonObj.get(key);
                    eventValue.put(key, data);
                }
                AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, resJsonObj.optString("EventName", eventId), eventValue);
            } else {
                // Any other id is sent unchanged as the AppsFlyer event name, with all JSON fields
                // as its values.
                Log.i(TAG, "not 2007  1010 PT_1010 type");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                JSONObject resJsonObj = new JSONObject(eventData);
                Iterator keys = resJsonObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object data = resJsonObj.get(key);
                    eventValue.put(key, data);
                }
                AppsFlyerLib.getInstance().logEvent(GADCSDKApi.instance().context, eventId, eventValue);
                Log.i(TAG, "onGAEvent upload end");
            }
        } catch (Exception e) {
            Log.i(TAG, "upload event error:" + e.getMessage());
        }
    }

    /**
     * Static so it can run from application creation; it reads the app id from the shared config
     * map, so that map must be filled before this call.
     */
    public static void initAD(Context applicationContext) {
        Log.i(TAG, "GADCAF:onApplicationCreate- ");
        // AppsFlyerConversionListener结果监听
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            /* Returns the attribution data */
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The listener only writes attribution data and errors to the log; nothing is
                // stored or passed back to the game.
                Log.i(TAG, "onGAEvent onConversionDataSuccess");
                for (String attrName : conversionData.keySet()) {
                    Log.i(TAG, "onGAEvent onConversionDataSuccess： attribute: " + attrName + "--" + conversionData.get(attrName));
                }
            }

            /* Log conversion errors */
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.i(TAG, "onGAEvent onConversionDataFail:" + errorMessage);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.i(TAG, "onGAEvent onAppOpenAttribution");
                for (String attrName : attributionData.keySet()) {
                    Log.i(TAG, "onGAEvent onAppOpenAttribution： attribute: " + attrName + "--" + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.i(TAG, "onGAEvent onAttributionFailure:" + errorMessage);
            }
        };

        // 是否打开Debug日志
        boolean open_or_close_debug = false;
        // A missing config entry leaves appId null, which is handed to init as is.
        String appId = mInstanceConfigInfo.get("config.sdk.appid");//appid
        String packageName = applicationContext.getPackageName();
        Log.i(TAG, "onGAEvent appId:" + appId);
        Log.i(TAG, "onGAEvent packageName:" + packageName);
        try {
            // Any failure reading the preference keeps debug logging off.
            open_or_close_debug = ZTSharedPrefs.getBoolean(applicationContext, "open_or_close");
        } catch (Throwable e) {
        }
        // 等待设置CustomerUserId后再上报
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        // 设置debug日志显示状态
        AppsFlyerLib.getInstance().setDebugLog(open_or_close_debug);
        // AF初始化
        AppsFlyerLib.getInstance().init(appId, conversionListener, applicationContext.getApplicationContext());
        // AF启动
        AppsFlyerLib.getInstance().start(applicationContext.getApplicationContext());
        // If any step here throws, the remaining steps are skipped and only a log line is written,
        // so the customer user id may stay unset while AppsFlyer keeps waiting for it.
        try {
            // 设置不采集 imei,android_id
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            // 生成唯一id，并存储
            String userId = GADCAppUnid.handleStorageAppUnid(applicationContext.getApplicationContext());

            // Init and start ran above with waitForCustomerUserId(true), so reporting is held
            // until this id is set.
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
            String appsflyerid = AppsFlyerLib.getInstance().getAppsFlyerUID(applicationContext.getApplicationContext());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appsflyerid", appsflyerid);
            jsonObject.put("customeruid", userId);
            // Stores the pair as JSON of the form {"appsflyerid": ..., "customeruid": ...} for
            // later use by the data SDK.
            GADCPreferences.saveChannelJson(applicationContext.getApplicationContext(), jsonObject.toString());
            try {
                HashMap<String, Object> tlog = new HashMap<String, Object>();
                // The "1005" event is sent with an empty map; its own try block keeps a failure
                // here from skipping the end-of-init log.
                AppsFlyerLib.getInstance().logEvent(applicationContext, "1005", tlog);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Log.i(TAG, "onGAEvent application init end");
        } catch (Exception e) {
            Log.i(TAG, "onGAEvent application init exception:" + e.getMessage());
        }

    }

    @Override
    public void onApplicationCreate(final Application application) {
        super.onApplicationCreate(application);
        try {
            // Catching Throwable keeps an AppsFlyer setup failure from breaking application
            // creation.
            initAD(application.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity lifecycle hooks only delegate to the base class; AppsFlyer needs no
     * per-activity calls here.
     */
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }
}
