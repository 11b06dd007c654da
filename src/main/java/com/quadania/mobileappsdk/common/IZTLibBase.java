/*
 * Runs as the process-wide base of the game SDK. A single static instance is created by reflection
 * from the class named in a bundled properties asset, and it shares static user-info and pay-info
 * stores with the rest of the SDK. applicationOnCreate loads the configuration and creates that
 * instance, and newInstance then binds the game Activity. initQuadaNia always runs a front stage
 * and, after an optional privacy dialog, a back stage that starts device, plugin and channel
 * setup. Results reach the game through a main-thread Handler that enriches login, payment and
 * init messages before calling the IZTListener and reporting to analytics. Optional features are
 * reached by class name through reflection, and their absence is swallowed.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.QuadaNiaFactory;
import com.quadania.mobileappsdk.sdk.QuadaNiaListener;
import com.quadania.mobileappsdk.sdk.ZTPayIntf;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.hpsdk.HpStub;
import com.quadania.mobileappsdk.sdk.permission.GAOverseasPrivacyDialog;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.quadania.mobileappsdk.sdk.view.GAPayLoadingDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.Md5Util;
import com.quadania.mobileappsdk.utils.PluginUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.StringUtils;
import com.quadania.mobileappsdk.utils.Utils;
import com.quadania.mobileappsdk.webview.GAWebActivity;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * giant sdk base
 */
public abstract class IZTLibBase extends IZTLibBaseExtend {
    /**
     * Returned by getChannelSDKVersion and also appended to TAG when the class loads.
     */
    private static final String CHANNEL_SDKVERSION = "3.5.2";
    /**
     * Returned by getFrameworkVersion, logged at the start of the back init stage, and passed to
     * HpStub.OnGiantSdkFinishedInit when the init message is dispatched.
     */
    private static final String FRAMEWORK_VERSION = "3.5.2_2026082816";

    /**
     * Numeric counterpart of the framework version, exposed only through getFrameworkCode.
     */
    private static final long FRAMEWORK_VERSION_CODE = 125;
    protected int mTencentLoginType;
    /**
     * Public, static and not final. Its value is built once from CHANNEL_SDKVERSION, so with the
     * constant above it reads "GiantSdkBase3.5.2" unless some other code reassigns it.
     */
    public static String TAG = "GiantSdkBase" + CHANNEL_SDKVERSION;
    /**
     * Payment flow object picked by game id in initEVVENIAFront. The SDK-order branch of
     * payQuadaNia calls it, so that branch depends on init having run first.
     */
    protected QuadaNiaListener mGameListener;

    /**
     * 接口参数
     */
    protected Activity mLoginActivity;
    /**
     * Set together with mActivity by newInstance. setActivity does not touch it, so it keeps the
     * Activity that was first bound there.
     */
    protected Activity mGameActivity;
    /**
     * save activity, for application
     */
    protected Activity mActivity;
    /**
     * App name
     */
    protected String mAppName;
    /**
     * 是否为横版
     */
    protected boolean mIsLandScape;
    /**
     * is or not print log
     */
    private boolean isPrintLog = false;
    /**
     * is or not print game log
     */
    private boolean isPrintLogGame = false;
    /**
     * Kept so that a repeated initQuadaNia dismisses the dialog it already showed before creating
     * a new one, instead of stacking two dialogs.
     */
    private GAPrivacyDialog mGANewPrivateDialog;
    /**
     * Overseas counterpart of mGANewPrivateDialog, managed the same way by initOverseasPrivacy.
     */
    private GAOverseasPrivacyDialog mGAOverseasPrivacyDialog;
    /**
     * Set by initEVVENIAFront. While it is null, queued and direct messages reach neither the game
     * nor analytics, and the per-code handling in libBaseHandler is skipped as well.
     */
    protected IZTListener mListener = null;

    /**
     * 保存用户信息
     */
    private static ZTUserInfo mInstanceUserInfo;
    /**
     * 保存支付参数信息
     */
    private static ZTPayInfo mInstancePayInfo;
    /**
     * 判断是否正在支付中
     */
    private boolean payIng = false;
    /**
     * Created lazily and shown only on the caller-order payment path for game id 5078. It is
     * nulled after the delayed post runs, so the next payment builds a new one.
     */
    private GAPayLoadingDialog gaPayLoadingDialog;

    public Map<String, Object> baseData;

    /**
     * Written by loadConfigProperties and cleared by delInstance. It is volatile so that
     * getInstance can read it without a lock on the fast path.
     */
    static volatile IZTLibBase mInstanceLib;
    /**
     * Becomes true only when an init message (what 8) passes through libBaseHandler while a
     * listener is set. destroyQuadaNia and delInstance reset it, and the static isInit(Map)
     * reports it.
     */
    private static volatile boolean isInit = false;

    @Deprecated
    public void setTencentLoginType(int type) {
        // Only stores the value and logs it.
        GiantSDKLog.getInstance().d("IZTLibBase：setTencentLoginType|Type：" + type);
        this.mTencentLoginType = type;
    }

    /**
     * 打开调试模式
     */
    public final void enableDebugMode() {
        GiantSDKLog.getInstance().d("IZTLibBase：enableDebugMode");
        // Both flags also turn on when config.log is non-empty in initEVVENIAFront. No method in
        // this class turns them back off.
        isPrintLog = true;
        isPrintLogGame = true;
    }

    /**
     * @return if print log
     */
    public final boolean getDebugMode() {
        return isPrintLog;
    }

    /**
     * Separate getter for the game-side flag. It always moves together with isPrintLog in this
     * class.
     */
    public final boolean getDebugModeGame() {
        return isPrintLogGame;
    }

    public boolean isLandscape() {
        // Returns the flag stored by initEVVENIAFront, so it stays false until initQuadaNia has
        // run.
        GiantSDKLog.getInstance().d("IZTLibBase：isLandscape|result：" + mIsLandScape);
        return mIsLandScape;
    }

    /**
     * get context
     *
     * @return
     */
    public final Context getContext() {
        // Falls back to the current top Activity only while mActivity is unset. After that the
        // cached value is returned and not refreshed, even if another Activity has come to the
        // top.
        if (mActivity == null) {
            mActivity = ActivityUtils.getTopActivity();
            GiantSDKLog.getInstance().d("IZTLibBase：getContext|Activity：" + (mActivity == null ? null : mActivity.getClass()));
        }
        return mActivity;
    }

    /**
     * get activity
     *
     * @return
     */
    public final Activity getActivity() {
        // Same lazy fill as getContext, typed as Activity. Because it writes the same field,
        // whichever of the two methods runs first decides the cached Activity.
        if (mActivity == null) {
            mActivity = ActivityUtils.getTopActivity();
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:getActivity|Activity：" + (mActivity == null ? null : mActivity.getClass()));
        }
        return mActivity;
    }

    public final String getAppName() {
        return mAppName;
    }

    /**
     * 向游戏活动发送信息
     *
     */
    public final void sendMessage(int code, ZTMessage data) {
        // A null message is dropped silently: nothing is queued, so the listener and analytics
        // never hear of it.
        if (data == null) {
            return;
        }
        data.isolateJsonObject();
        // The message is posted to libBaseHandler on the main looper. The game's onFinished
        // therefore always runs on the main thread and after this call returns, whichever thread
        // sends it.
        Message msg = libBaseHandler.obtainMessage();
        msg.what = code;
        msg.obj = data;
        libBaseHandler.sendMessage(msg);
    }

    /**
     * Synchronous counterpart of sendMessage. It calls the listener on the caller's thread and
     * skips everything libBaseHandler adds: device fields, order fields, HpStub calls and the init
     * flag.
     */
    public final void sendMessageDirect(int code, ZTMessage data) {
        if (data == null) {
            Log.d(TAG, "sendMessageDirect: data null, what = " + code);
            return;
        }

        try {
            if (mListener != null) {
                data.isolateJsonObject();
                // Stays an empty string when the message has no JSON payload, so the log line and
                // the analytics call still get a value.
                String param = "";

                if (data.getJson_obj() != null) {
                    param = data.getJson_obj().toString();
                }
                GiantSDKLog.getInstance().d(TAG, "sendMessageDirect -- what : " + code + ", errorcode = " + data.errcode + ", data = " + param);
                // A throw from the listener lands in the catch below, so the analytics call after
                // it is skipped for that message.
                mListener.onFinished(code, data.errcode, data.getJson_obj());

                // Sends the same code, error code and payload string that the queued path reports
                // after its own onFinished call.
                sendDataToAthena(code, data.errcode, param);
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "sendMessageDirect|Exception：" + e.getMessage());
        }
    }

    /**
     * 异步信息监听
     */
    private Handler libBaseHandler = new Handler(Looper.getMainLooper()) {

        // Order per message: posted Runnables run, the subclass hook runs, the listener and
        // payload checks gate the rest, then code-specific enrichment and reporting, then logging,
        // onFinished, and analytics.
        @Override
        public void dispatchMessage(Message msg) {
            // Holds the payload text for the log and the analytics call. It is filled only after
            // enrichment, so both include any fields added below.
            String extraData = "";
            // The superclass dispatch runs first, so Runnables posted to this handler (such as the
            // payment ones in payQuadaNia) execute here. The rest of this method then still runs for
            // those messages and only stops at the ZTMessage check, because a posted Runnable's
            // message carries no obj.
            super.dispatchMessage(msg);

            try {
                // The hook runs before the listener and type checks. Subclasses therefore see
                // every message, posted Runnables included, even when no listener is registered.
                // An Exception from it is logged and does not stop delivery.
                ztBaseDispatchMessage(msg);
            } catch (Exception e) {
                GiantSDKLog.getInstance().v(TAG, "libBaseHandler:dispatchMessage|info：" + e.getMessage());
            }
            // Returning here also skips the per-code effects further down. For example, an init
            // message sent before any listener was set leaves isInit false.
            if (mListener == null) {
                return;
            }
            if (!(msg.obj instanceof ZTMessage)) {
                return;
            }
            ZTMessage data = (ZTMessage) msg.obj;
            try {
                // Per the code's own comments, what 1 with errcode 0 is a successful login and a
                // non-zero errcode a failed one. Success is traced as event 1011, and failure is
                // reported with the account type taken from the payload.
                if (data.errcode == 0 && 1 == msg.what) { //登录成功  上报游戏方tracking
                    traceEvent1011(data);
                } else if (data.errcode != 0 && 1 == msg.what) {  //登录失败
                    // Stays "0" when the payload lacks openidtype. If the payload is null, the
                    // exception from has is caught here and the report still goes out with "0".
                    String openIdtype = "0";
                    try {
                        if (data.getJson_obj().has("openidtype")) {
                            openIdtype = data.getJson_obj().optString("openidtype");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        // The failure report carries the raw error code and the payload text, or
                        // an empty string when there is no JSON payload.
                        ZTBuriedPoint.sdkBuriedPointLoginFail("dispatch_msg", openIdtype, "" + data.errcode, data.getJson_obj() != null ? data.getJson_obj().toString() : "");
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "libBaseHandler:dispatchMessage|info：" + e.getMessage());
            }

            // Second pass over login results. On success, device fields are added to the payload
            // the game will receive, and the session is handed to HpStub.
            if (data.errcode == 0 && 1 == msg.what) {
                try {
                    // These puts run before onFinished, so the game's login callback sees
                    // mobile_type, imei, ip and mac. They are also part of the analytics payload.
                    data.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
                    data.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                    data.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                    data.put("mac", ZTDeviceInfo.getInstance().getAppMac());
                } catch (Exception e) {
                    GiantSDKLog.getInstance().i(TAG, "libBaseHandler:dispatchMessage|Exception：" + e.getMessage());
                }
                try {
                    // A missing accid, entity object or gaplaySign throws a JSONException, which
                    // is caught. HpStub is then not told about the login, but delivery to the game
                    // continues.
                    String accid = data.getJson_obj().getString("accid");
                    String entity = data.getJson_obj().getJSONObject("entity").toString();
                    String gaplaySign = data.getJson_obj().getString("gaplaySign");

                    HpStub.OnGiantUserLogin(accid, entity, gaplaySign);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (3 == msg.what) {
                try {
                    // Fills the result with order fields from the shared pay info, turning null or
                    // empty values into "". For example, a null product id is sent as "". If no
                    // pay info is stored, the exception is logged and the fields are left out.
                    data.put("order_id", TextUtils.isEmpty(mInstancePayInfo.getOrderId()) ? "" : mInstancePayInfo.getOrderId());
                    data.put("product_id", TextUtils.isEmpty(mInstancePayInfo.getProductId()) ? "" : mInstancePayInfo.getProductId());
                    data.put("order_type", TextUtils.isEmpty(mInstancePayInfo.getOrderType()) ? "" : mInstancePayInfo.getOrderType());
                    data.put("character", TextUtils.isEmpty(mInstancePayInfo.getCharName()) ? "" : mInstancePayInfo.getCharName());
                } catch (Throwable e) {
                    GiantSDKLog.getInstance().v(TAG, "libBaseHandler:dispatchMessage|" + e.getMessage());
                }
                //埋点的逻辑
                try {
                    // Only failed results are reported here, with the payload text and the error
                    // code joined by "|".
                    if (data.errcode != 0) {
                        ZTBuriedPoint.clientBuriedPoint8001(1, "25", -1, data.getJson_obj().toString() + "|" + data.errcode);
                    }
                } catch (Throwable e) {
                    GiantSDKLog.getInstance().i(TAG, "libBaseHandler:dispatchMessage|Exception：" + e.getMessage());
                }
            } else if (8 == msg.what) {
                //is init
                isInit = true;
                /**
                 * 功能埋点
                 */
                ZTBuriedPoint.setFunctionBuriedPoint(2);
                // The config properties are converted to JSON through Gson, the signing MD5 is
                // added, and the result is reported with status 0 on success or -1 on failure.
                // isInit was already set to true above, even for a failed init.
                try {
                    Gson gson = new Gson();
                    String props_json = gson.toJson(ZTUserInfo.getProps());
                    JSONObject props = new JSONObject(props_json);
                    props.put("kestore_md5", Md5Util.getSignMd5Str());
                    if (data.errcode == 0) {
                        ZTBuriedPoint.clientBuriedPoint8001(1, "1", 0, props.toString());
                    } else {
                        ZTBuriedPoint.clientBuriedPoint8001(1, "1", -1, props.toString());
                    }
                } catch (Throwable e) {
                }
                //加载初始化成功回调to game gaplay
                try {
                    // HpStub receives the framework version, the configured game_id and the
                    // platform number as a string. Any failure is swallowed without a log.
                    String framework_version = getFrameworkVersion();
                    String game_id = IZTLibBase.getUserInfo().get("game_id");
                    String channel_id = "" + getPlatform();
                    HpStub.OnGiantSdkFinishedInit(framework_version, game_id, channel_id);
                } catch (Throwable e) {

                }
            } else if (82 == msg.what) {
                //保存游戏方数据至athena
                saveShareDataToAthena(data.getJson_obj().toString());
            }

            // Message 82 hands its payload to saveShareDataToAthena just above and still reaches
            // the listener below. Reading the payload text here, after all enrichment, makes the
            // log match what the game receives.
            if (data.getJson_obj() != null) {
                extraData = data.getJson_obj().toString();
            }

            //回调数据打印
            GiantSDKLog.getInstance().d(TAG, "libBaseHandler -- what : " + msg.what + ", errorcode = " + data.errcode + ", data = " + extraData);

            // Every ZTMessage that passes the checks above reaches the game here, whatever its
            // code. Codes without a branch above are delivered unchanged.
            mListener.onFinished(msg.what, data.errcode, data.getJson_obj());

            //行为数据收集至athena
            try {
                // Runs after the listener returns. A throw from onFinished is not caught in this
                // method, so analytics is skipped for that message.
                sendDataToAthena(msg.what, data.errcode, extraData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * 登录成功后上报1011事件：openid、账号、类型及语言
         */
        private boolean traceEvent1011(ZTMessage data) throws JSONException {
            if (!data.getJson_obj().has("entity")) {
                GiantSDKLog.getInstance().d("libBaseHandler:dispatchMessage-no entity，no trace 1010");
                return true;
            }
            JSONObject entity = (JSONObject) data.getJson_obj().get("entity");
            JSONObject eventData = new JSONObject();
            eventData.put("openid", entity.getString("openid"));
            if (entity.has("account")) {
                eventData.put("account", entity.getString("account"));
            }

            if (entity.has("type") && entity.getInt("type") < 1000) {
                eventData.put("openidtype", "" + entity.getInt("type"));
            }

            // Read from mActivity, which must be set by the time a login result is dispatched.
            String languageNow = ZTSharedPrefs.getString(mActivity, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
            // An unset or empty stored language is reported as EVVENIA_LANGUAGE_ZH.
            if (languageNow == null || TextUtils.isEmpty(languageNow)) {
                languageNow = ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH;
            }
            eventData.put("SysLanguage", languageNow);

            GiantSDKLog.getInstance().d("libBaseHandler:dispatchMessage|trace 1011，eventData：" + eventData.toString());
            ZTBuriedPoint.sdkBuriedPointSwitch("1011", eventData.toString());
            return false;
        }
    };

    /**
     * Gives subclasses and collaborators the same main-thread handler, so Runnables posted to it
     * run in order with queued results.
     */
    public Handler getBaseHandler() {
        return libBaseHandler;
    }

    @Deprecated
    public void onCreateQuadaNia() {
    }

    /**
     * Test-and-set under the instance lock. The first call returns false and marks a payment as
     * running, and later calls return true. This holds until clearPaying runs, which the payment
     * flow must call before another SDK-order payment can start.
     */
    private synchronized boolean isPaying() {
        boolean ret = payIng;
        if (!payIng) {
            payIng = true;
        }
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:isPaying|result：" + payIng);
        return ret;
    }

    /**
     * Shares the lock with isPaying, so clearing the flag cannot interleave with the check.
     */
    public synchronized void clearPaying() {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:clearPaying");
        payIng = false;
    }

    /**
     * delete lib instance
     */
    @Deprecated
    public static synchronized void delInstance() {
        // After this, getInstance and getUserInfo return null until applicationOnCreate builds
        // them again. Calls that dereference them in between fail.
        mInstanceLib = null;
        mInstanceUserInfo = null;
        mInstancePayInfo = null;

        isInit = false;
    }

    /**
     * Null if reflective construction in newUserInfoInstance failed. Callers throughout the class
     * dereference it without checking.
     */
    public static ZTUserInfo getUserInfo() {
        return mInstanceUserInfo;
    }

    /**
     * The shared pay info written by payQuadaNia or setPayInfo. It is read when a payment result
     * (what 3) is dispatched.
     */
    public static ZTPayInfo getPayInfo() {
        return mInstancePayInfo;
    }

    /**
     * Replaces the object whose order fields libBaseHandler copies into payment results.
     */
    public static void setPayInfo(ZTPayInfo payInfo) {
        IZTLibBase.mInstancePayInfo = payInfo;
    }

    /**
     * Sets the cached context and the login Activity together. mGameActivity keeps whatever
     * newInstance stored.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
        this.mLoginActivity = activity;
    }

    /**
     * new user info instance
     */
    private static void newUserInfoInstance() {
        // Builds ZTUserInfo by class name. A failure or a result of another type is only logged
        // and leaves the previous value in place, which is null on the first call.
        try {
            Object instance = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTUserInfo").newInstance().get();
            if (instance instanceof ZTUserInfo) {
                mInstanceUserInfo = (ZTUserInfo) instance;
            }
        } catch (Exception e) {
            Log.i(TAG, "IZTLibBase:newUserInfoInstance| Exception:" + e.getMessage());
        }
    }



    /**
     * Static and synchronized on the class, so it cannot overlap delInstance or the locked read in
     * getInstance. It loads the configuration, creating user info and the library instance, then
     * applies the overseas hosts, starts the HTTP client, and resets the stored language. It
     * returns false when config.sdk.class produced no instance.
     */
    public static synchronized boolean applicationOnCreate(Application application) {
        Log.i(TAG, "IZTLibBase:applicationOnCreate");
        Utils.init(application.getApplicationContext());
        loadConfigProperties(application.getApplicationContext());

        /**
         * 国际版转变接口
         */
        try {
            // The host constants are switched before the HTTP client starts, so requests made
            // after this use the overseas hosts. Each URL is rebuilt from the HTTPS prefix and its
            // new host.
            if (ZTGiantTools.isOverseas()) {
                ZTConsts.Config.CONFIG_V4_LOGIN_HOST = "abd-channel.sdk.gamevendor.example";
                ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST = "abd-pay.sdk.gamevendor.example";
                ZTConsts.Config.CONFIG_SDK_APIS_HOST = "abd-apis.sdk.gamevendor.example";
                ZTConsts.Config.CONFIG_SDK_API_GIANT_HOST = "abd-passport-api.sdk.gamevendor.example";
                ZTConsts.Config.CONFIG_V4_LOGIN_URL = ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_V4_LOGIN_HOST;
                ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST;
                ZTConsts.Config.CONFIG_SDK_APIS_URL = ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_SDK_APIS_HOST;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        boolean ret = false;
        try {
            // Failure is logged only. The method goes on and its result depends solely on whether
            // the instance exists.
            ZTHttpService.initZtHttpClient(null, application);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:newInstance|" + e.getMessage());
        }
        /**
         * 游戏语言为空时清空基础语言设置
         */
        try {
            // With no game language stored, the base language is cleared. Later readers such as
            // traceEvent1011 and funLogin then fall back to EVVENIA_LANGUAGE_ZH.
            String gameLanguage = ZTSharedPrefs.getString(application.getApplicationContext(), ZTConsts.SharePreferenceParams.EVVENIA_GAME_LANGUAGE);
            if (TextUtils.isEmpty(gameLanguage)) {
                ZTSharedPrefs.putPair(application.getApplicationContext(), ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE, "");
            }
        } catch (Throwable e) {

        }
        if (null != mInstanceLib) {
            ret = true;
        }
        return ret;
    }

    /**
     * Runs applicationOnCreate itself when the application class did not, which is not covered by
     * that method's lock in this call. It then binds the Activity, wakes the subclass and optional
     * plugins, and returns whether an instance exists.
     */
    public static boolean newInstance(Activity activity) {
        Log.i(TAG, "IZTLibBase:newInstance start");
        if (null == mInstanceLib) {
            Log.d("giant", "mInstanceLib has no exist! call applicationOnCreate");
            applicationOnCreate(activity.getApplication());
        }
        if (null != mInstanceLib) {
            // Both fields point at the game Activity, so later privacy dialogs, preferences and
            // payment use it.
            mInstanceLib.mActivity = activity;
            mInstanceLib.mGameActivity = activity;
        }
        boolean ret = false;

        //调用游戏方的游戏方法
        try {
            // getMethod finds only public methods, inherited ones included. A subclass without a
            // public no-argument onCreateGame throws NoSuchMethodException, which is swallowed,
            // and the same happens when no instance exists.
            Method method = getInstance().getClass().getMethod("onCreateGame");
            if (method != null) {
                method.invoke(getInstance());
            }
        } catch (Throwable catchE) {
        }

        try {
            // The payment plugin is located by class name. When it is not packaged, the reflection
            // error is ignored.
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk").method("getInstance").method("onCreate", activity);
        } catch (Throwable e1) {
            //支付插件未接入时忽略
        }

        try {
            ReflectUtils.reflect("com.evvenia.gup.payment.gp.GpNBOUtil").method("getInstance").method("init", activity);
        } catch (Throwable e1) {

        }

        try {
            // HpStub is initialized last with the game Activity. Any failure is swallowed.
            HpStub.Initialize(activity);
        } catch (Throwable e) {
        }
        Log.i(TAG, "IZTLibBase:newInstance end");
        if (null != mInstanceLib) {
            ret = true;
        }
        return ret;
    }

    /**
     * Lock-free on the fast path. When the field is null, reading it again under the class lock
     * waits for a running applicationOnCreate or delInstance to finish. This method never creates
     * an instance, so it can still return null.
     */
    public static IZTLibBase getInstance() {
        IZTLibBase tempLib = mInstanceLib;
        if (tempLib == null) {
            synchronized (IZTLibBase.class) {
                tempLib = mInstanceLib;
            }
        }
        return tempLib;
    }

    /**
     * Fallback loader that merges the default asset into user info. The stream is closed in
     * finally, and failures, including a null user info, are only logged.
     */
    private static void loadDefConfigProperties(Context context) {

        InputStream ins = null;
        try {
            Properties props = new Properties();
            AssetManager am = context.getAssets();
            ins = am.open("evvenia_default_config.properties");
            props.load(ins);
            mInstanceUserInfo.putAll(props);

        } catch (Throwable e1) {
            Log.i(TAG, "IZTLibBase:loadConfigDefaultProperties| Exception" + e1.getMessage());
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * load config properties default
     *
     * @param context context
     */
    private static void loadConfigProperties(Context context) {

        // Called on every applicationOnCreate, so each call replaces the user info and drops
        // values set at runtime, such as accid or role fields.
        Log.i(TAG, "IZTLibBase:loadConfigProperties");
        newUserInfoInstance();
        InputStream ins = null;
        try {
            Properties props = new Properties();
            AssetManager am = context.getAssets();
            ins = am.open("ztsdk_config.properties");
            props.load(ins);
            // Any failure reading ztsdk_config.properties, including a missing asset, falls back
            // to evvenia_default_config.properties. If the user info object could not be created,
            // both loads fail and only a log line records it.
            mInstanceUserInfo.putAll(props);
        } catch (Throwable e1) {
            loadDefConfigProperties(context);
            Log.i(TAG, "IZTLibBase:loadConfigProperties| Exception" + e1.getMessage());
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }

        try {
            // A manifest meta-data value of exactly "off" overrides config.data.event.switch to
            // "1". Because this runs after the properties load, it wins over the asset value.
            String event_switch = ManifestMetaData.getMetadata(context, "config.data.event.switch");
            if (!TextUtils.isEmpty(event_switch) && "off".equals(event_switch)) {
                IZTLibBase.getUserInfo().set("config.data.event.switch", "1");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The library instance is created only once per process, unless delInstance cleared it. A
        // class named in config.sdk.class that does not extend IZTLibBase is ignored and leaves
        // the field null.
        if (null == mInstanceLib) {
            try {
                Object instance = ReflectUtils.reflect(mInstanceUserInfo.get("config.sdk.class")).newInstance().get();
                if (instance instanceof IZTLibBase) {
                    mInstanceLib = (IZTLibBase) instance;
                }
            } catch (Throwable e) {
                Log.i(TAG, "IZTLibBase:loadConfigProperties|：" + e.getMessage());
            }
        }
    }

    /**
     * initEVVENIAFront always runs first, so the listener, game id and log flags are set even while
     * the privacy dialog is open. initEVVENIABack runs only after consent, or at once when no dialog
     * is needed.
     */
    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        Log.i(TAG, "initQuadaNia");
        /**
         * 功能埋点
         */
        ZTBuriedPoint.setFunctionBuriedPoint(0);
        // Runs before any privacy check, so the listener, game id, log flags and payment flow are
        // in place even while a dialog waits for consent.
        initEVVENIAFront(gameId, appName, isLandscape, listener);
        if (ZTGiantTools.isOverseas()) {
            Log.i(TAG, "initQuadaNia isOverseas");
            initOverseasPrivacy(gameId, appName, isLandscape);
            return;
        }
        // The domestic rule shows the dialog when consent is missing and privacy_china is empty or
        // "1". A value of "0", for example, skips straight to initPermission.
        String privateClose = getUserInfo().get("privacy_china");
        boolean agreed = ZTSharedPrefs.getBoolean(mActivity, GAPrivacyDialog.AGREE_KEY);
        Log.i(TAG, "initQuadaNia:privateClose-" + privateClose + "-userHasAgree-" + agreed);
        if (!agreed && (TextUtils.isEmpty(privateClose) || "1".equals(privateClose))) {
            try {
                // Dialog work is moved to the UI thread of the instance's Activity, so this method
                // can be called from any thread.
                getInstance().mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing the earlier dialog first keeps a repeated initQuadaNia from
                        // leaving two dialogs on screen.
                        if (mGANewPrivateDialog != null) {
                            try {
                                mGANewPrivateDialog.dismiss();
                            } catch (Throwable ex) {

                            }
                            mGANewPrivateDialog = null;
                        }
                        mGANewPrivateDialog = new GAPrivacyDialog();
                        mGANewPrivateDialog.registerLoginCallback(new GAPrivacyDialog.GAPrivacyResultCallBack() {
                            @Override
                            public void agree() {
                                // Consent resumes initialization through the same back stage used
                                // when no dialog is needed.
                                initPermission(gameId, appName, isLandscape);
                            }
                            @Override
                            public void disagree() {
                                try {
                                    // Refusal closes the Activity and the tracked lifecycle
                                    // Activities, then ends the process. killProcess follows in
                                    // case exit returns.
                                    mActivity.finish();
                                    ZTBaseApplication.getInstance().finishLifeCycleActivity();
                                } catch (Throwable e) {
                                }
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        // Uses the platform FragmentManager of the instance's current Activity.
                        mGANewPrivateDialog.onFramentShow(getInstance().getActivity().getFragmentManager(), "privateDialog");
                    }
                });

            } catch (Throwable e) {
                e.printStackTrace();
                // If the UI post itself fails, for example because no Activity is bound,
                // initialization continues without asking for consent.
                initPermission(gameId, appName, isLandscape);

            }
        } else {
            initPermission(gameId, appName, isLandscape);
        }
    }

    /**
     * 国际版隐私弹框
     */
    private void initOverseasPrivacy(final String gameId, final String appName, final boolean isLandscape) {

        // Reads the same privacy_china key and agreement flag as the domestic path.
        String privateClose = getUserInfo().get("privacy_china");
        boolean agreed = ZTSharedPrefs.getBoolean(mActivity, GAPrivacyDialog.AGREE_KEY);
        Log.i(TAG, "initQuadaNia:privateClose-" + privateClose + "-userHasAgree-" + agreed);
        // Here only an explicit "1" shows the dialog. An empty value skips it, which is the
        // opposite default from the domestic check.
        if (!agreed && "1".equals(privateClose)) {
            try {
                getInstance().mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGAOverseasPrivacyDialog != null) {
                            try {
                                mGAOverseasPrivacyDialog.dismiss();
                            } catch (Throwable ex) {

                            }
                            mGAOverseasPrivacyDialog = null;
                        }
                        mGAOverseasPrivacyDialog = new GAOverseasPrivacyDialog();
                        mGAOverseasPrivacyDialog.registerLoginCallback(new GAOverseasPrivacyDialog.GAPrivacyResultCallBack() {
                            @Override
                            public void agree() {
                                // Consent continues into the same back stage as the domestic path.
                                initPermission(gameId, appName, isLandscape);
                            }
                            @Override
                            public void disagree() {
                                try {
                                    // Unlike the domestic refusal, only the current Activity is
                                    // finished before the process exits.
                                    mActivity.finish();
                                } catch (Throwable e) {
                                }
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        // Shown on the same Activity and FragmentManager source as the domestic
                        // dialog.
                        mGAOverseasPrivacyDialog.onFramentShow(getInstance().getActivity().getFragmentManager(), "privateDialog");
                    }
                });

            } catch (Throwable e) {
                e.printStackTrace();
                initPermission(gameId, appName, isLandscape);

            }
        } else {
            initPermission(gameId, appName, isLandscape);
        }
    }

    /**
     * init sdk after authority
     */
    private void initPermission(String gid, String appName, boolean isLandscape) {
        // Every Throwable from the back stage is printed and swallowed, so a failure there is not
        // reported to the game through the listener.
        try {
            /**
             * 功能埋点
             */
            ZTBuriedPoint.setFunctionBuriedPoint(1);
            // Reached through one of three routes: consent in a dialog, no dialog needed, or
            // failure to post the dialog.
            initEVVENIABack(gid, appName, isLandscape);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * init method front
     */
    private void initEVVENIAFront(String gameId, String appName, boolean isLandscape, IZTListener listener) {

        GiantSDKLog.getInstance().v(TAG, "IZTLibBase:initEVVENIAFront|gameId:" + gameId + ",appName:" + appName + ",isLandScape:" + isLandscape);
        // Any non-empty config.log value turns debug logging on. Even "0" enables it.
        if (!TextUtils.isEmpty(getUserInfo().get("config.log"))) {
            isPrintLog = true;
            isPrintLogGame = true;
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia|Start Log Server");
        }
        if (isPrintLog) {
            try {
                // Logs the package name and signing MD5 only in debug mode. mActivity must already
                // be bound for this to succeed.
                GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia|" + "PackageName|" + "Sign--" + mActivity.getPackageName() + "|" + Md5Util.getSignMd5Str());
            } catch (Throwable e) {
                GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia " + e.getMessage());
            }
        }
        mAppName = appName;
        mIsLandScape = isLandscape;
        // After this, results queued through sendMessage reach the game.
        mListener = listener;
        // game_id is kept both in user info, read by payment defaults and the web pages, and in
        // preferences together with the platform as channel_id.
        getUserInfo().set("game_id", gameId);
        ZTSharedPrefs.putPair(mActivity, "game_id", gameId);
        ZTSharedPrefs.putPair(mActivity, "channel_id", String.valueOf(getPlatform()));

        // Game ids 5008 and 5010 get payment flow 3 from QuadaNiaFactory, and every other id gets
        // flow 4.
        if ("5008".equals(gameId) || "5010".equals(gameId)) {
            //这两款游戏走3号流程
            mGameListener = QuadaNiaFactory.getInstance(3);
            GiantSDKLog.getInstance().i("IZTLibBase:initQuadaNia|接入的版本是: " + 3);
        } else {
            //默认全部走4号流程
            mGameListener = QuadaNiaFactory.getInstance(4);
            GiantSDKLog.getInstance().i("IZTLibBase:initQuadaNia|接入的版本是: " + 4);
        }
    }

    /**
     * init method back
     */
    private void initEVVENIABack(String gameId, String appName, boolean isLandscape) {

        GiantSDKLog.getInstance().v(TAG, "IZTLibBase:initEVVENIABack|gameId:" + gameId + ",appName:" + appName + ",isLandScape:" + isLandscape);
        long time1 = System.currentTimeMillis();
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:initQuadaNia| Start");
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:initQuadaNia|Version：" + getFrameworkVersion() + " Channel's SDK Version:" + getChannelSDKVersion());
        // Device info is prepared before startup and plugins, which run after it in this method.
        ZTDeviceUtil.initDeviceInfo(mActivity);
        // Startup receives the game id and the instance's current Activity.
        ZTBaseUtils.startup(gameId, getInstance().getActivity());

        //do plugin
        PluginUtils.doPlugin(mActivity, gameId, isLandscape);

        // Channel-specific setup runs last. It is an empty hook here for subclasses to fill.
        initEVVENIAChannelBack(gameId, appName, isLandscape);
        long time2 = System.currentTimeMillis();
        // Reports the elapsed milliseconds of the back stage.
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia|" + "initQuadaNia Time:" + (time2 - time1) + " ms");
    }


    public void loginQuadaNia(String player, String serverId, boolean isReLogin) {
        // The arguments are used only in this log line. The base class stores no login data here
        // and leaves the actual login to subclasses.
        Log.i(TAG, "loginQuadaNia" + String.format("IZTLibBase:loginQuadaNia|zoneId:%s,zoneName:%s,isAutoLogin:%b", player, serverId, isReLogin));
        ZTBuriedPoint.setFunctionBuriedPoint(3);
        /**
         * 保存登录时间戳
         */
        ZTSharedPrefs.putPair(mActivity, "last_login_time", String.valueOf(System.currentTimeMillis()));
        // Logs the calling thread id, which helps when subclasses hop threads during login.
        GiantSDKLog.getInstance().d("loginQuadaNia", "开始调用登陆方法  ,线程id: " + Thread.currentThread().getId());
    }



    /**
     * Copies the role and zone into user info. covertPayParams later uses them as payment defaults
     * for character, name, zone and server.
     */
    public void loginOkQuadaNia(String player, String player_name, String player_level, String serverId, String serverId_name, Map<String, Object> map) {
        try {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:loginOkQuadaNiaWithMap");

            getUserInfo().set("charid", player);
            getUserInfo().set("charname", player_name);
            getUserInfo().set("charlevel", player_level);
            getUserInfo().set("zoneId", serverId);
            getUserInfo().set("zoneName", serverId_name);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:loginOkQuadaNiaWithMap|Exception：" + e.getMessage());
        }
    }

    public void loginOkQuadaNia(String player, String player_name, String player_level, String serverId, String serverId_name) {
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:loginOkQuadaNia|roleId:" + player + ",roleName:" + player_name + ",roleLevel:" + player_level);
        // Delegates with no extra map.
        loginOkQuadaNia(player, player_name, player_level, serverId, serverId_name, null);
    }

    public void createRoleQuadaNia(String player, String player_name, String player_level, String serverId, String serverId_name, Map<String, Object> map) {
        try {
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:createRoleQuadaNiaWithMap|roleId:" + player + ",roleName:" + player_name + ",roleLevel:" + player_level);
            // Writes the same five keys as the login-success call, so the latest role report wins.
            getUserInfo().set("charid", player);
            getUserInfo().set("charname", player_name);
            getUserInfo().set("charlevel", player_level);
            getUserInfo().set("zoneId", serverId);
            getUserInfo().set("zoneName", serverId_name);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:createRoleQuadaNiaWithMap|：" + e.getMessage());
        }
    }

    public void createRoleQuadaNia(String player, String player_name, String player_level, String serverId, String serverId_name) {
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:createRoleQuadaNia|roleId:" + player + ",roleName:" + player_name + ",roleLevel:" + player_level);
        // Delegates with no extra map.
        createRoleQuadaNia(player, player_name, player_level, serverId, serverId_name, null);
    }

    public void roleLevelUpQuadaNia(String player, String player_name, String serverId, String serverId_name, String level, Map<String, Object> map) {
        try {
            GiantSDKLog.getInstance().i(TAG, "IZTLibBase:roleLevelUpQuadaNiaWithMap|roleId:" + player + ",roleName:" + player_name + ",level:" + level);
            // The level is stored under charlevel, the same key the login and create-role calls
            // use.
            getUserInfo().set("charid", player);
            getUserInfo().set("charname", player_name);
            getUserInfo().set("charlevel", level);
            getUserInfo().set("zoneId", serverId);
            getUserInfo().set("zoneName", serverId_name);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:roleLevelUpQuadaNiaWithMap|：" + e.getMessage());
        }
    }

    public void roleLevelUpQuadaNia(String player, String player_name, String serverId, String serverId_name, int level) {
        try {
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:roleLevelUpQuadaNia|roleId:" + player + ",roleName:" + player_name + ",level:" + level);
            // The int level becomes its decimal string before delegating, for example 12 becomes
            // "12".
            roleLevelUpQuadaNia(player, player_name, serverId, serverId_name, String.valueOf(level), null);
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:roleLevelUpQuadaNia| ：" + e.getMessage());
        }
    }

    /**
     * Login state depends only on "accid" being non-null; logoutQuadania sets it to null.
     */
    public boolean isLogined() {
        // Also true for an empty accid string. Only a null value counts as logged out.
        return !(getUserInfo().get("accid") == null);
    }


    @Deprecated
    public void setZoneId(final String zoneId) {
        // The write is posted to the UI thread, so the zone id is not visible in user info until
        // that Runnable runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserInfo().set("zoneId", zoneId);
                GiantSDKLog.getInstance().d(TAG, "设置区id,  zoneId : " + zoneId);
            }
        });
    }


    public void onPauseQuadaNia() {
        GiantSDKLog.getInstance().d("onPause", "生命周期方法 onPause 被调用");
        try {
            // The pause is forwarded to HpStub only. Failures are swallowed.
            HpStub.OnPause();
        } catch (Throwable e) {
        }
    }

    public void onStopQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("onStop", "生命周期方法 onStop 被调用");
        /**
         * 录屏插件调用停止录屏
         */
        try {
            // The record plugin is reached by class name. When it is absent, the reflection error
            // is ignored.
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordStop");
            Log.d("base", "ScreenRecordStop  record_plugin ");
        } catch (Throwable e) {
        }

        try {
            // The stop is forwarded to HpStub after the recording step.
            HpStub.OnStop();
        } catch (Throwable e) {
        }
    }



    public void onStartQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("onStart", "生命周期方法 onStart 被调用");
        try {
            // The start is forwarded to HpStub only.
            HpStub.OnStart();
        } catch (Throwable e) {
        }
    }


    public void onRestartQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "生命周期方法 onRestart 被调用");
        try {
             // The restart is forwarded to HpStub only.
             HpStub.OnRestart();
        } catch (Throwable e) {
        }
    }


    public void onResumeQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("onResume", "生命周期方法 onResume 被调用");

        /**
         * resume 之后重新开始录屏
         */
        try {
            // Recording resumes before HpStub is told about the resume.
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordResume");
            Log.d("base", "ScreenRecordResume  record_plugin ");
        } catch (Throwable e) {
        }

        try {
            HpStub.OnResume();
        } catch (Throwable e) {
        }
    }


    /**
     * Tears down optional plugins, HpStub, anti-addiction, dialogs and the Activity stack, each
     * step guarded on its own so a missing plugin does not stop the later steps.
     */
    public void destroyQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("destroyQuadaNia", "生命周期方法 destroyQuadaNia 被调用  ");
        try {


            // Only Exception is caught here, unlike the Throwable catches in the steps below.
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk").method("getInstance").method("onDestroy");

        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 录屏插件资源释放
         */
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordDestroy");
            Log.d("base", "ScreenRecordDestroy  record_plugin ");
        } catch (Throwable e) {
        }

        /**
         * 弹幕资源释放
         */
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.barrage.BarrageSDKApi").method("BarrageDestroy");
            Log.d("base", "BarrageDestroy ");
        } catch (Throwable e) {
        }
        /**
         * 分享资源释放
         */
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.ui.ShareUIDelegate").method("getInstance").method("onDestroy");
            Log.d("base", "share release ");
        } catch (Throwable e) {
        }
        try {
            //关闭当前可能存在的防沉进程
            GAAntiAddictionApi.getInstance().cancelActive();
        } catch (Throwable e) {
        }
        try {
            HpStub.OnDestroy();
        } catch (Throwable e) {
        }
        // From here on, static isInit reports false until another init message is dispatched.
        isInit = false;
        try {
            Log.d("base", "athena release ");
            ReflectUtils.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter").method("getInstance").method("onDestroy");
        } catch (Throwable e) {
        }

        try {
            GAAntiAddictionApi giantAddiction = GAAntiAddictionApi.getInstance();
            if (giantAddiction != null) {
                if (giantAddiction.mGARealNameDialog != null) {
                    // A real-name dialog that is still showing is dismissed so it does not outlive
                    // the game screen.
                    giantAddiction.mGARealNameDialog.dismiss();
                    Log.d(TAG, "关闭已经显示的框 ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //清除Activity栈中所有的activity
        try {
            if (ZTBaseApplication.getInstance() != null) {
                // Runs last, after every plugin has had its destroy call.
                ZTBaseApplication.getInstance().clearActivity();
                Log.d(TAG, "Clear ArrayList: ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        ZTGiantCommonUtils.ZTLog.out("onActivityResult", " 方法 onActivityResult 被调用");

        /**
         * 分享回调
         */
        try {
            // The same result is offered in turn to the share, record, payment and scan-code
            // plugins. Each reflective chain fails quietly when its plugin is not packaged.
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("getInstance").method("getmPlatform").method("handleResult", requestCode, resultCode, data);
            Log.d("base", "onActivityResultQuadaNia  share_plugin ");
        } catch (Exception e) {
        }

        /**
         * 录屏插件录屏回调
         */
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("onRecordActivityResult", requestCode, resultCode, data);
            Log.d("base", "onActivityResultQuadaNia  record_plugin ");
        } catch (Throwable e) {
        }
        try {
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk").method("getInstance").method("onActivityResult", requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        /**
         * 二维码关闭弹框结果回调
         */
        try {
            // Scan-code result handling uses the static method by class name.
            ReflectUtils.reflect("com.quadania.mobileappsdk.sdk.zxing.ZTScanCodeManager").method("onActivityResult", requestCode, resultCode, data);
        } catch (Throwable e) {

        }
    }

    public void onNewIntentQuadaNia(Intent intent) {
        ZTGiantCommonUtils.ZTLog.out("onNewIntent", " 方法 onNewIntent 被调用");
        try {
            // The share platform gets the new intent through handleResult with request and result
            // codes of 0.
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("getInstance").method("getmPlatform").method("handleResult", 0, 0, intent);
            Log.d(TAG, "onActivityResultQuadaNia  Share's Plugin HandleResult");
        } catch (Exception e) {
        }
        try {
            // The intent is also forwarded to the payment plugin's onNewIntent.
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk").method("getInstance").method("onNewIntent", intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void callMethodByName(String method, JSONObject param) {
        try {
            // Only public methods taking exactly one JSONObject on the instance's runtime class
            // can be called. Failures are printed and swallowed.
            Method regMethod = getInstance().getClass().getMethod(method, JSONObject.class);
            regMethod.invoke(getInstance(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isHasJoinQQGroup() {
        // Any non-empty string from the joined-group lookup counts as joined.
        return !TextUtils.isEmpty(ZTBaseUtils.isHasJoinQQGroup());
    }

    public void joinQQGroup() {
        ZTBaseUtils.joinQQGroup(mActivity);
    }

    @Deprecated
    public void openBBSZTGame(String gameId, String bbsUrl) {
        ZTBaseUtils.openBBSZTGame(mActivity, gameId, bbsUrl, isLogined());
    }

    @Deprecated
    public void isHasWaiGua(String string, int errCode) {
        ZTBaseUtils.isHasWaiGua(mActivity, string, errCode);
    }

    @Deprecated
    public void antiAddictionQueryQuadaNia() {
    }

    /**
     * Channel number used for the channel_id preference, HpStub init, default pay channel and the
     * user info returned to the game.
     */
    public abstract int getPlatform();



    @Deprecated
    public void getZoneIdforServices(String charId, String url, final ZTNetCallBack callBack) {
    }

    @Deprecated
    public void saveZoneId(String zoneId, String zoneName, String extra) {
    }



    public boolean payQuadaNia(ZTPayInfo payInfo) {
        try {
            // The call is reported before any checks, with the pay info text.
            ZTBuriedPoint.clientBuriedPoint8001Now(25, 0,
                    "调用支付接口|" + String.format("payQuadaNia|param:%s", payInfo.toString()), "1");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        GiantSDKLog.getInstance().d(TAG, "payQuadaNia(ZTPayInfo payInfo)开始调用支付方法");
        try {
            // Only when config.payment.method is "0" is a recommendation JSON attached. It is
            // keyed by the caller's openid, or by accid when openid is empty, and looked up by
            // getMpayRecomm.
            if ("0".equals(getUserInfo().get("config.payment.method"))) {
                if (TextUtils.isEmpty(payInfo.getOpenid())) {
                    payInfo.setMpayrecomm(getMpayRecomm(getUserInfo().get("accid")).toString());
                } else {
                    payInfo.setMpayrecomm(getMpayRecomm(payInfo.getOpenid()).toString());
                }
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, "setMpayrecomm" + e.getMessage());
        }
        // A caller-supplied order id skips SDK order creation and the isPaying guard. Message 19
        // with the order id is sent, then postPayQuadaNia runs, both from the main-thread handler.
        if (!TextUtils.isEmpty(payInfo.getOrderId())) {
            GiantSDKLog.getInstance().d(TAG, "payQuadaNia 接入方下单,提供订单号.start");
            // Stored before posting so that payment results dispatched later can copy this order's
            // fields.
            mInstancePayInfo = payInfo;
            try {
                //解析order_id
                if (payInfo.getJsonExtra() != null) {
                    mInstancePayInfo.setJsonExtra(payInfo.getJsonExtra());
                    ZTGiantCommonUtils.ZTLog.d("payQuadaNia", "订单参数： " + payInfo.getJsonExtra() + "order_id" + payInfo.getOrderId());
                }

                final String order_id = payInfo.getOrderId();
                if (order_id == null || order_id.length() == 0) {
                    ZTBuriedPoint.clientErrorBuriedPoint(getUserInfo().get("game_id"),
                            "10001", "创建订单失败：订单号不能为空");
                    ZTGiantCommonUtils.ZTLog.i("payQuadaNia", "创建订单失败：订单号不能为空");
                    ZTMessage message = new ZTMessage();
                    message.errcode = 5;
                    message.put("error", "创建订单失败");
                    sendMessage(3, message);
                } else {
                    mInstancePayInfo.setOrderId(order_id);

                    // Game id 5078 shows a loading dialog and delays the post by a random 200 to
                    // 499 ms, since nextInt(300) yields 0 to 299, before sending the order id and
                    // running postPayQuadaNia.
                    if ("5078".equals(payInfo.getGameId())) {
                        if (gaPayLoadingDialog == null) {
                            gaPayLoadingDialog = new GAPayLoadingDialog(mActivity);
                        }
                        if (!gaPayLoadingDialog.isShowing()) {
                            gaPayLoadingDialog.show();
                        }
                        // Posted on libBaseHandler, so the Runnable runs on the main thread. Its
                        // message arrives with no obj, so only the Runnable takes effect.
                        libBaseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = 0;
                                msg.put("order_id", order_id);
                                sendMessage(19, msg);
                                if (gaPayLoadingDialog != null && gaPayLoadingDialog.isShowing()) {
                                    gaPayLoadingDialog.dismiss();
                                }
                                gaPayLoadingDialog = null;
                                postPayQuadaNia();
                            }
                        }, (new Random()).nextInt(300) + 200);
                    } else {
                        // Other games post the same two steps immediately, still on the main
                        // thread.
                        libBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = 0;
                                msg.put("order_id", order_id);
                                sendMessage(19, msg);
                                postPayQuadaNia();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any Exception here turns into a payment result (what 3) with errcode 5,
                // delivered asynchronously through sendMessage.
                e.printStackTrace();
                ZTGiantCommonUtils.ZTLog.i("payQuadaNia", "支付异常：" + e.getMessage());
                ZTBuriedPoint.clientErrorBuriedPoint(getUserInfo().get("game_id"),
                        "10002", "创建订单失败：订单号不能为空");
                ZTMessage message = new ZTMessage();
                message.errcode = 5;
                message.put("error", "创建订单失败");
                sendMessage(3, message);
            }
            GiantSDKLog.getInstance().d("payOrderQuadaNia", "接入方下单,提供订单号 。。。end");
            // The return is true whenever an order id was supplied. Failures reach the game only
            // through the queued message.
            return true;
        } else {
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:payQuadaNia sdk下单...     start");

            // While a previous SDK-order payment has not been cleared, the call is reported and
            // returns false without touching the stored pay info.
            if (isPaying()) {
                try {
                    ZTBuriedPoint.clientBuriedPoint8001Now(25, 0,
                            "调用支付接口|正在支付中", "1");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            // This must be the same object covertPayParams receives, because that method reads the
            // caller's fields but writes to this shared one.
            mInstancePayInfo = payInfo;

            covertPayParams(payInfo);
            // The stored ZTPayInfo is handed to the flow picked in initEVVENIAFront. postPayQuadaNia
            // runs only when payEnd reports errorCode 0.
            mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this, new ZTPayIntf() {
                @Override
                public void payStart() {
                    //启动支付
                }
                @Override
                public void payEnd(int errorCode) {
                    if (errorCode == 0)
                        postPayQuadaNia();
                }
            });
        }
        return true;
    }

    public void payOrderQuadaNia(ZTPayInfo payInfo) {
    }

    /**
     * Subclass step that runs after an order is placed. On the caller-order path it runs on the
     * main thread right after the order id message is queued.
     */
    protected abstract void postPayQuadaNia();

    public void toolBarQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "show toolbar quadania");
    }

    public void hideToolBar() {
        GiantSDKLog.getInstance().d(TAG, "hide toolbar quadania");
    }

    public void initEVVENIAChannelBack(String gameId, String appName, boolean isLandscape) {
    }

    /**
     * Default false. Channel subclasses override it when they provide their own exit dialog.
     */
    public boolean isHasQuitDialog() {
        GiantSDKLog.getInstance().d(TAG, "isHasQuitDialog是否有第三方渠道的退出确认弹出框接口被调用。。。");
        return false;
    }

    @Deprecated
    public boolean isDisplayGameDialog() {
        return false;
    }

    public boolean isHasSwitchAccountQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "isHasSwitchAccountZTGame是否有切换账号接口被调用。。。");
        // Each of these capability queries reports a call event and answers false in the base
        // class.
        ZTBuriedPoint.clientBuriedPoint8001(1, "5", 0, "");
        return false;
    }

    public boolean isHasCenterQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "isHasCenterZTGame是否有用户中心接口被调用。。。");
        ZTBuriedPoint.clientBuriedPoint8001(1, "7", 0, "");
        return false;
    }


    public void switchAccountQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "switchAccountZTGame开始切换账号  ");
        ZTBuriedPoint.clientBuriedPoint8001(1, "3", 0, "");
        // Clears anti-addiction state before any channel-specific switch that a subclass adds.
        GAAntiAddictionApi.getInstance().clear();
    }

    public void enterCenterQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "enterCenterZTGame开始调用用户中心方法");
        ZTBuriedPoint.clientBuriedPoint8001(1, "6", 0, "");
    }

    public void quitQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "退出方法 quitQuadaNia 被调用");

        ZTMessage data = new ZTMessage();
        data.errcode = 0;
        // The quit result is queued, so the game receives what 4 asynchronously on the main
        // thread.
        sendMessage(4, data);
    }

    /**
     * logout quadania
     */
    public void logoutQuadania() {

        // Anti-addiction state is cleared first. Nulling accid then makes isLogined false, and the
        // stored covert_accid is blanked before what 7 is queued.
        GAAntiAddictionApi.getInstance().clear();
        GiantSDKLog.getInstance().d(TAG, "logoutZtgame注销接口被调用 。。。");
        //清空账号信息
        getUserInfo().set("accid", null);
        ZTSharedPrefs.putPair(mActivity, "covert_accid", "");

        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        sendMessage(7, message);
    }

    // Call back function
    public interface ZTNetCallBack {
        /**
         * Callback shape that receives its result as a Bundle.
         */
        void callBack(Bundle bundle);
    }

    @Deprecated
    public void onSaveInstanceStateQuadaNia(Bundle outstate) {
        ZTGiantCommonUtils.ZTLog.out("onSaveInstanceStateQuadaNia", "生命周期方法 onSaveInstanceStateQuadaNia 被调用");
    }

    public void onRequestPermissionsResultQuadaNia(int requestCode, String[] permissions, int[] grantResults) {
        ZTGiantCommonUtils.ZTLog.out("onRequestPermissionsResultQuadaNia", "生命周期方法 onRequestPermissionsResultQuadaNia 被调用");
    }

    public void onWindowFocusChangedQuadaNia(boolean hasFocus) {
        ZTGiantCommonUtils.ZTLog.out("onWindowFocusChangedQuadaNia", "生命周期方法 onWindowFocusChangedQuadaNia 被调用");
    }

    public void onSaveInstanceState(Bundle outstate) {
        ZTGiantCommonUtils.ZTLog.out("onSaveInstanceState", "生命周期方法 onSaveInstanceState 被调用");
    }

    public void onConfigurationChangedQuadaNia(Configuration newConfig) {
        ZTGiantCommonUtils.ZTLog.out("giant", "onConfigurationChanged quadania");
    }

    public boolean isHasOfflineLogin() {
        return false;
    }

    /**
     * Null by default. covertPayParams copies this into the pay info when the caller left the
     * adapter empty.
     */
    public String getAdapter() {
        return null;
    }

    /**
     * 登录界面跳转二维码登录
     */
    public void scanCodeLogin() {
        // Queued through the instance's handler with errcode -1, so the game receives code 25 on
        // the main thread.
        ZTMessage data = new ZTMessage();
        data.errcode = -1;
        getInstance().sendMessage(25, data);
    }

    @Deprecated
    public GiantUserInfo getLoginUserInfo() {
        // When not logged in, a blank GiantUserInfo is returned instead of null.
        GiantUserInfo userInfo = new GiantUserInfo();

        if (!isLogined()) {
            return userInfo;
        }

        try {
            // Fields are copied from user info. An exception leaves the partly filled object,
            // which is still returned.
            userInfo.setAccid(getUserInfo().get("accid"));
            userInfo.setChannel(getPlatform());
            userInfo.setSign(getUserInfo().get("sign"));
            userInfo.setToken(getUserInfo().get("token"));
            userInfo.setEntity(getUserInfo().get("entity"));
            userInfo.setExtraData(getUserInfo().get("extra_data"));
            userInfo.setGaplaySign(getUserInfo().get("gaplaySign"));

            ZTBuriedPoint.clientBuriedPoint8001(1, "4", 0, userInfo.toString());

        } catch (Exception e) {

        }

        return userInfo;
    }

    /**
     * Fills only fields the caller left empty, using user info, the platform or the adapter. It
     * then lets config.payment.method override adapter and channel even when the caller set them.
     */
    public void covertPayParams(ZTPayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.getAdapter())) {
            mInstancePayInfo.setAdapter(getAdapter());
        }
        if (TextUtils.isEmpty(payInfo.getChannelId())) {
            mInstancePayInfo.setChannelId(getPlatform() + "");
        }
        if (TextUtils.isEmpty(payInfo.getServerName())) {
            mInstancePayInfo.setServerName(getUserInfo().get("zoneName"));
        }
        if (TextUtils.isEmpty(payInfo.getZoneId())) {
            mInstancePayInfo.setZoneId(getUserInfo().get("zoneId"));
        }
        if (TextUtils.isEmpty(payInfo.getCharName())) {
            mInstancePayInfo.setCharName(getUserInfo().get("charname"));
        }
        if (TextUtils.isEmpty(payInfo.getGameId())) {
            mInstancePayInfo.setGameId(getUserInfo().get("game_id"));
        }
        if (TextUtils.isEmpty(payInfo.getOpenid())) {
            mInstancePayInfo.setOpenid(getUserInfo().get("accid"));
        }
        if (TextUtils.isEmpty(payInfo.getCharId())) {
            mInstancePayInfo.setCharId(getUserInfo().get("charid"));
        }
        if (TextUtils.isEmpty(payInfo.getAccount())) {

            // The account comes from networkaccount when the last login type is "network".
            // Otherwise it comes from the stored account, and it stays empty when neither applies.
            if ("network".equals(ZTSharedPrefs.getString(mActivity, "lastlogintype"))) {
                mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "networkaccount"));
            } else if (!TextUtils.isEmpty(ZTSharedPrefs.getString(mActivity, "account"))) {
                mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "account"));
            }
        }

       try {

            // Values 1 and 4 through 8 set both adapter and channel from this table, and "2" sets
            // only the channel. Any other value, such as "0" or "3", leaves them as filled above.
            String payment_method = getUserInfo().get("config.payment.method");
                if("1".equals(payment_method)){
                    mInstancePayInfo.setAdapter("google");
                    mInstancePayInfo.setChannelId("84");
                }else if("2".equals(payment_method)){
                    mInstancePayInfo.setChannelId("9");
                }
                else if ("4".equals(payment_method)) {
                    mInstancePayInfo.setAdapter("onestore");
                    mInstancePayInfo.setChannelId("169");
                } else if ("5".equals(payment_method)) {
                    mInstancePayInfo.setAdapter("nowgg");
                    mInstancePayInfo.setChannelId("184");
                } else if ("6".equals(payment_method)) {
                    mInstancePayInfo.setAdapter("catappult");
                    mInstancePayInfo.setChannelId("185");
                }else if("7".equals(payment_method)){
                    mInstancePayInfo.setAdapter("taptapoverseas");
               mInstancePayInfo.setChannelId("207");
                }else if("8".equals(payment_method)){
                     mInstancePayInfo.setAdapter("deepgrow");
                     mInstancePayInfo.setChannelId("265");
                }

                } catch (Throwable  throwable) {
                     //忽略异常
                 }
        ZTGiantCommonUtils.ZTLog.out("covertPayParams", "covertPayParams...     end");
    }

    public void offlineLogin() {
        ZTGiantCommonUtils.ZTLog.out("offlineLogin", "断线重连操作");
        // The base class only reports the call. Subclasses perform the reconnect.
        ZTBuriedPoint.clientBuriedPoint8001(1, "10", 0, "");
    }

    public boolean isHasRealNameAuth() {
        // The base class reports the query and answers that no real-name flow exists.
        ZTBuriedPoint.clientBuriedPoint8001(1, "9", 0, "");
        return false;
    }

    public void realNameAuth() {
        ZTGiantCommonUtils.ZTLog.out("realNameAuth", "实名认证操作");

        // Only reported in the base class.
        ZTBuriedPoint.clientBuriedPoint8001(1, "8", 0, "");
    }

    @Deprecated
    public void bindMobileQuadaNia() {
    }

    public void onGAEvent(String gameId, String eventType, String eventData,
                          int policyType, boolean isCollectBasedata) {
        try{
            // The data SDK is built for mActivity by class name, then the event goes through with
            // its policy and base-data flag.
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi").method("instance", mActivity).method("event", eventType, eventData, policyType, isCollectBasedata);


            GiantSDKLog.getInstance().d(TAG, "eventType = " + eventType + ",policyType=" + policyType + ",eventData=" + eventData + ",isCollectBaseData=" + isCollectBasedata);
        } catch (Throwable e){
            GiantSDKLog.getInstance().i(TAG,"onGAEvent|Exception:"+e.getMessage());
            e.printStackTrace();
            // When the call fails, event types starting with "pt." are only logged. Every other
            // failure is also reported as an 8001 error with the full arguments.
            if (!TextUtils.isEmpty(eventType) && eventType.startsWith("pt.")) {

            } else {
                String onGAEventLog = String.format("onGAEvent exception|gameId:%s, eventType:%s,eventdata:%s,policyType:%s,isCollectBasedata:%s,exception:%s",
                        gameId, eventType, eventData, policyType, isCollectBasedata, e.getMessage());
                ZTBuriedPoint.clientBuriedPoint8001(1, "17", -1, onGAEventLog);
            }
        }
    }


    public void login(int loginType, Map<String, String> params) {
        // The base class only reports the login type and parameters. Subclasses perform the login.
        ZTBuriedPoint.clientBuriedPoint8001(1, "11", 0,
                String.format("login|type:%s,param:%s", loginType, params));
    }

    public void checkActived(String userId, String channelId, String account) {
        try {
            // The success report is sent only after the reflective call returns. An Exception is
            // reported with status -1 and the message.
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive").method("getInstance").method("checkActived", userId, channelId, account);
            ZTBuriedPoint.clientBuriedPoint8001(1, "18", 0,
                    String.format("checkActived|userId:%s,channelID:%s,account:%s", userId, channelId, account));
        } catch (Exception e) {
            ZTBuriedPoint.clientBuriedPoint8001(1, "18", -1,
                    String.format("checkActived exception|userId:%s,channelID:%s,account:%s,exception:%s",
                            userId, channelId, account, e.getMessage()));
            GiantSDKLog.getInstance().v(TAG, "checkActived:" + e.getMessage());
        }
    }

    public void showActiveView() {
        try {
            // Same pattern: the view is shown through the plugin, then the outcome is reported.
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive").method("getInstance").method("showActiveView");
            ZTBuriedPoint.clientBuriedPoint8001(1, "19", 0, "");
        } catch (Exception e) {
            ZTBuriedPoint.clientBuriedPoint8001(1, "19", -1, "showActiveView exception|" + e.getMessage());
        }
    }

    public void closeActiveView() {
        try {
            // Closing is attempted without any report, and failures are ignored.
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive").method("getInstance").method("closeActiveView");
        } catch (Exception e) {
        }
    }

    public void sendMobileCode(String countryCode, Map<String, String> params) {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:sendMobileCode");
        // Only reported in the base class.
        ZTBuriedPoint.clientBuriedPoint8001(1, "12", 0, "");
    }

    public String getGaAccountList() {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:getGaAccountList");
        ZTBuriedPoint.clientBuriedPoint8001(1, "13", 0,
                "");
        // The base class has no account list and returns an empty string.
        return "";
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * With type "fromBase", only ZTService is called. Otherwise the instance's runtime class is
     * tried first, and ZTService is tried when that lookup fails. A Boolean result is returned as
     * is, any other result such as void gives true, and an Exception gives false.
     */
    public boolean callFunction(String method, Map<String, String> params) {
        try {
            Log.d(TAG, "base callFunction " + method);
            boolean ret = true;
            if (null != params && params.size() > 0) {
                String fromBase = params.get("type");
                if (TextUtils.isEmpty(fromBase) == false && "fromBase".equals(fromBase)) {
                    Object instance = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTService").method(method, params).get();
                    Log.d(TAG, "base callFunction " + instance);
                    if (instance instanceof Boolean) {
                        ret = (Boolean) instance;
                    }
                    return ret;
                }
            }
            Object object = null;
            try {
                // Only a ReflectException from the first lookup falls through to ZTService. Other
                // exceptions go to the outer catch and make the result false.
                object = ReflectUtils.reflect(getInstance().getClass()).method(method, params).get();
            } catch (ReflectUtils.ReflectException e) {
                object = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTService").method(method, params).get();
            }
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", 0,
                    String.format("callFunction| FunctionName:%s, Param:%s",
                            method, params));
            if (object instanceof Boolean) {
                ret = (Boolean) object;
            }
            return ret;
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, String.format("callFunction| FunctionName:%s, Param:%s,Exception:%s ", method, params, e.getMessage()));
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", -1,
                    String.format("callFunction exception| FunctionName:%s, Param:%s,Exception:%s ",
                            method, params, e.getMessage()));
        }
        return false;
    }

    public String getTopActivityName() {
        try {
            // Returns an empty string when no top Activity is tracked or the lookup throws.
            Activity activity = ActivityUtils.getTopActivity();
            if (activity != null) {
                return activity.getLocalClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getFrameworkVersion() {
        return FRAMEWORK_VERSION;
    }

    public long getFrameworkCode() {
        return FRAMEWORK_VERSION_CODE;
    }

    public String getChannelSDKVersion() {
        return CHANNEL_SDKVERSION;
    }

    @Override
    public void bindLocalNotification(Map<String, String> callParams) {
        // Delegates to IZTLibBaseExtend without change.
        super.bindLocalNotification(callParams);
    }



    public void funLogin(Map<String, String> callParams) {
        GiantSDKLog.getInstance().d("GiantBase", "IZTLibBase:funLogin()");
        // The switch is read before the try. It only guards the non-ZT branch, so type "ZT" opens
        // the community page even when funLogin_Close is "1".
        String funLoginClose = getUserInfo().get("funLogin_Close");
        try {
            String entity = "";
            String gaplaySign = "";
            String extra = "";
            String zoneId = "";
            String charid = "";
            String servername = "";
            String logintype = "";
            String avatarid = "";
            if (callParams != null) {
                extra = callParams.get("extra");
                zoneId = callParams.get("zone_id");
                charid = callParams.get("character");
                servername = callParams.get("server_name");
                entity = callParams.get("entity");
                gaplaySign = callParams.get("gaplaySign");
                logintype = callParams.get("type");
                avatarid = callParams.get("avatarid");
            }


            // Caller-supplied entity and signature allow opening the page while logged out. For
            // example, an empty entity with no accid returns here without any report.
            if ((TextUtils.isEmpty(entity) || TextUtils.isEmpty(gaplaySign)) && !isLogined()) {
                Log.e("giant", "entity或者gaplaySign为null且没有登录不能进行社区操作");
                return;
            }

            // Falls back to EVVENIA_LANGUAGE_ZH when no base language is stored, the same default
            // traceEvent1011 uses.
            String gameLanguage = ZTSharedPrefs.getString(mActivity, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
            if (TextUtils.isEmpty(gameLanguage)) {
                gameLanguage = ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH;
            }
            if (!TextUtils.isEmpty(logintype) && logintype.equals("ZT")) {
                StringBuffer sb = new StringBuffer();
                sb.append("entity=");
                // Caller values take priority, with user info as the fallback. This branch names
                // the signature "sign" and the game "gid", unlike the other branch.
                sb.append(TextUtils.isEmpty(entity) ? getUserInfo().get("entity") : entity);
                sb.append("&sign=");
                sb.append(TextUtils.isEmpty(gaplaySign) ? getUserInfo().get("gaplaySign") : gaplaySign);
                sb.append("&gid=");
                sb.append(StringUtils.getUnNullString(getUserInfo().get("game_id")));
                sb.append("&zone_id=");
                sb.append(StringUtils.getUnNullString(zoneId));
                sb.append("&character=");
                sb.append(StringUtils.getUnNullString(charid));
                sb.append("&server_name=");
                sb.append(StringUtils.getUnNullString(servername));
                sb.append("&extra=");
                sb.append(StringUtils.getUnNullString(extra));
                sb.append("&openid=");
                sb.append(StringUtils.getUnNullString(getUserInfo().get("accid")));
                sb.append("&avatarid=");
                sb.append(StringUtils.getUnNullString(avatarid));
                sb.append("&time=");
                // The current time in milliseconds goes into the query string as time.
                sb.append(System.currentTimeMillis()+"");
                sb.append("&lang=");
                sb.append(gameLanguage);
                String url = String.format("https://community.gamevendor.example/dist/?%s", sb.toString());
                // This branch starts the page from the instance's current Activity, while the
                // other branch uses mActivity.
                Intent intent = new Intent(getInstance().getActivity(), ZTBaseWebActivity.class);
                intent.putExtra(ZTBaseWebActivity.WEB_URL, url);
                intent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, getInstance().isLandscape());
                intent.putExtra(ZTBaseWebActivity.WEB_GAMEID, StringUtils.getUnNullString(getUserInfo().get("game_id")));
                getInstance().getActivity().startActivity(intent);
                getInstance().getActivity().overridePendingTransition(0, 0);

            } else {
                // The non-ZT page is suppressed only when funLogin_Close is exactly "1".
                if ("1".equals(funLoginClose)) {
                    GiantSDKLog.getInstance().i("GiantBase", "IZTLibBase:funLogin -- The funlogin on-off is off");
                    return;
                }

                StringBuffer sb = new StringBuffer();
                sb.append("entity=");
                sb.append(TextUtils.isEmpty(entity) ? getUserInfo().get("entity") : entity);
                sb.append("&gaplaySign=");
                sb.append(TextUtils.isEmpty(gaplaySign) ? getUserInfo().get("gaplaySign") : gaplaySign);
                sb.append("&game_id=");
                sb.append(StringUtils.getUnNullString(getUserInfo().get("game_id")));
                sb.append("&zone_id=");
                sb.append(StringUtils.getUnNullString(zoneId));
                sb.append("&character=");
                sb.append(StringUtils.getUnNullString(charid));
                sb.append("&server_name=");
                sb.append(StringUtils.getUnNullString(servername));
                sb.append("&extra=");
                sb.append(StringUtils.getUnNullString(extra));
                sb.append("&lang=");
                sb.append(gameLanguage);

                String url = String.format("https://channel.sdk.gamevendor.example/game/fun/login?%s", sb.toString());
                Intent intent = new Intent(mActivity, ZTBaseWebActivity.class);
                intent.putExtra(ZTBaseWebActivity.WEB_GAMEID, StringUtils.getUnNullString(getUserInfo().get("game_id")));
                intent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, getInstance().isLandscape());
                // Both branches open ZTBaseWebActivity with the game id, orientation and built
                // URL. Neither passes a hidden-tab flag.
                intent.putExtra(ZTBaseWebActivity.WEB_URL, url);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0, 0);

            }

            // The report is sent only after an Activity was started. All throwables in this method
            // are swallowed without a log.
            ZTBuriedPoint.clientBuriedPoint8001(1, "14", 0,
                    String.format("funLogin|param:%s", callParams));
        } catch (Throwable e) {
        }
    }



    public void setLocalLanguage(String language) {
        try {
            // Only zh-CN, en-US and zh-TW are accepted. For example, "en-GB" or an empty string is
            // ignored.
            if (TextUtils.isEmpty(language) || (!"zh-CN".equals(language) && !"en-US".equals(language) && !"zh-TW".equals(language))) {
                Log.d(TAG, "setLocalLanguage language not verification");
                return;
            }
            Log.d(TAG, "setLocalLanguage " + language);
            // Both keys are written. With a game language stored, applicationOnCreate no longer
            // clears the base language on the next start.
            ZTSharedPrefs.putPair(mActivity, ZTConsts.SharePreferenceParams.EVVENIA_GAME_LANGUAGE, language);
            ZTSharedPrefs.putPair(mActivity, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE, language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void openBaseWeb(Map<String, String> callParams) {
        String url;
        // callParams must not be null. A missing or empty url logs an error and opens nothing.
        if (callParams.containsKey("url")) {
            url = callParams.get("url");
        } else {
            url = "";
        }
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "openWeb:  url is null ");
            return;
        }
        /**
         0 显示，
         1 隐藏
         */
        String hiddentab;
        // hiddentab defaults to "0" when absent. The code's comment gives 0 as shown and 1 as
        // hidden.
        if (callParams.containsKey("hiddentab")) {
            hiddentab = callParams.get("hiddentab");
        } else {
            hiddentab = "0";
        }

        try {
            // Opens GAWebActivity from the instance's current Activity and reports the result
            // either way.
            Intent intent = new Intent(getInstance().getActivity(), GAWebActivity.class);
            intent.putExtra(ZTBaseWebActivity.WEB_GAMEID, StringUtils.getUnNullString(IZTLibBase.getUserInfo().get("game_id")));
            intent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, getInstance().isLandscape());
            intent.putExtra(ZTBaseWebActivity.WEB_URL, url);
            intent.putExtra(ZTBaseWebActivity.WEB_HIDDENTAB, hiddentab);
            getInstance().getActivity().startActivity(intent);
            getInstance().getActivity().overridePendingTransition(0, 0);
            ZTBuriedPoint.clientBuriedPoint8001(1, "16", 0,
                    "openBaseWeb，url:" + url);
        } catch (Exception e) {
            ZTBuriedPoint.clientBuriedPoint8001(1, "16", -1,
                    String.format("openBaseWeb exception| url:%s,Exception:%s ",
                            url, e.getMessage()));
        }
    }

    public void openBaseWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "openWeb:  url is null ");
            return;
        }
        try {
            Intent intent = new Intent(mActivity, GAWebActivity.class);
            intent.putExtra(ZTBaseWebActivity.WEB_GAMEID, StringUtils.getUnNullString(IZTLibBase.getUserInfo().get("game_id")));
            intent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, getInstance().isLandscape());
            intent.putExtra(ZTBaseWebActivity.WEB_URL, url);
            String hiddentab = "0";
            // The hidden-tab flag is taken from the URL itself. Any URL containing
            // hiddenclienttab=1 hides the tab.
            if(url.contains("hiddenclienttab=1")){
                hiddentab = "1";
            }
            intent.putExtra(ZTBaseWebActivity.WEB_HIDDENTAB, hiddentab);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
            ZTBuriedPoint.clientBuriedPoint8001(1, "16", 0,
                    "openBaseWeb，url:" + url);
        } catch (Exception e) {
            ZTBuriedPoint.clientBuriedPoint8001(1, "16", -1,
                    String.format("openBaseWeb exception| url:%s,Exception:%s ",
                            url, e.getMessage()));
        }
    }


    /**
     * 打开默认的athena浏览器
     */
    public void openAthenaBrowser(String url,String closebtn){
        try {
            // The page is opened through the plugin by class name. Success and failure are both
            // reported under code 5000.
            ReflectUtils.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter").method("getInstance").method("openAthenaWeb",url,closebtn);
            ZTBuriedPoint.clientBuriedPoint8001(1, "5000", 0,
                    "openAthenaBrowser");
        }catch (Exception e){
            e.printStackTrace();
            ZTBuriedPoint.clientBuriedPoint8001(1, "5000", -1,
                    "openAthenaBrowser exception|"+e.getMessage());
        }
    }

    /**
     * 打开自定义的athena浏览器
     */
    public void openAthenaBrowser(Activity activity,String url,String pagename ,String closebtn){
        try {
            // The caller supplies the Activity and page name. Reporting matches the two-argument
            // form.
            ReflectUtils.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter").method("getInstance").method("openAthenaWeb",activity,url,pagename,closebtn);
            ZTBuriedPoint.clientBuriedPoint8001(1, "5000", 0,
                    "openAthenaBrowser");
        }catch (Exception e){
            e.printStackTrace();
            ZTBuriedPoint.clientBuriedPoint8001(1, "5000", -1,
                    "openAthenaBrowser exception|"+e.getMessage());
        }
    }

    /**
     * 传值给athena,athena页面可以通过jsbridge调用获取传过来的值
     */
    public void setDataToAthena(String jsonData){
        try {
            // The JSON is passed to the plugin as given. Failures are reported under code 5005.
            ReflectUtils.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter").method("getInstance").method("setDataToAthena",jsonData);
            ZTBuriedPoint.clientBuriedPoint8001(1, "5005", 0,
                    "setDataToAthena");
        }catch (Exception e){
            e.printStackTrace();
            ZTBuriedPoint.clientBuriedPoint8001(1, "5005", -1,
                    "setDataToAthena exception|"+e.getMessage());
        }
    }


    /**
     * Same dispatch rules as callFunction, but only String results count. Anything else, or an
     * Exception, yields an empty string.
     */
    public String CallFuncWithSync(String methodName, Map<String, String> params) {
        try {
            String ret = "";
            if (null != params && params.size() > 0) {
                String fromBase = params.get("type");
                if (TextUtils.isEmpty(fromBase) == false && "fromBase".equals(fromBase)) {
                    Object instance = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTService").method(methodName, params).get();
                    Log.d(TAG, "base callFunction " + instance);
                    if (instance instanceof String) {
                        ret = (String) instance;
                    }
                    return ret;
                }
            }
            Object object = null;
            try {
                // A ReflectException from the instance's class falls back to ZTService, as in
                // callFunction.
                object = ReflectUtils.reflect(getInstance().getClass()).method(methodName, params).get();
            } catch (ReflectUtils.ReflectException e) {
                object = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTService").method(methodName, params).get();
            }
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", 0,
                    String.format("callFunction| FunctionName:%s, Param:%s",
                            methodName, params));
            if (object instanceof String) {
                ret = (String) object;
            }
            return ret;
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, String.format("callFunction| FunctionName:%s, Param:%s,Exception:%s ", methodName, params, e.getMessage()));
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", -1,
                    String.format("callFunction exception| FunctionName:%s, Param:%s,Exception:%s ",
                            methodName, params, e.getMessage()));
        }
        return "";
    }

    private void channelRealNameCallBack(JSONObject entity) {


        GiantSDKLog.getInstance().d(TAG, "IZTBase:channelRealNameCallBack- " + entity.toString());
    }

    /**
     * Looks up the cached mpayrecomm_page_result JSON by account id. When the cache, the key or
     * the parse is missing, it returns a new object holding only page_type "2". For example, an id
     * absent from the cache gives {"page_type":"2"}.
     */
    private JSONObject getMpayRecomm(String object_id) {
        try {
            String recomm = ZTSharedPrefs.getString(mActivity, "mpayrecomm_page_result");
            if (!TextUtils.isEmpty(recomm)) {
                JSONObject recomm_json = new JSONObject(recomm);
                if (recomm_json.has(object_id)) {
                    return recomm_json.getJSONObject(object_id);
                }
            }

        } catch (Throwable e) {
        }
        JSONObject mpayrecomm = new JSONObject();
        try {
            mpayrecomm.put("page_type", "2");
        } catch (Throwable e) {
        }

        return mpayrecomm;
    }

    public static boolean isInit(Map<String, String> callParams){
        // Reports the flag set when an init message was dispatched, whatever map is passed.
        return isInit;
    }

    public static void getThirdInfo(Map<String, String> callParams){

        try{
            // Forwards the map to the share SDK. Failures are printed only.
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("getInstance").method("getThirdInfo",callParams);
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public static void openScanCode(Map<String, String> callParams){

        try{
            // Opens scanning only while accid is set. Otherwise it logs an error and does nothing.
            if (IZTLibBase.getInstance().isLogined()) {
                ReflectUtils.reflect("com.quadania.mobileappsdk.sdk.zxing.ZTScanCodeManager").method("openScanCode",IZTLibBase.getInstance().getActivity(),true,callParams);
            } else {
                Log.e(TAG, "openScanCode: 没有登录");
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Empty hook that libBaseHandler calls for every message, posted Runnables included, before
     * any listener check. Subclasses override it to observe messages.
     */
    public void ztBaseDispatchMessage(Message msg){

    }
}
