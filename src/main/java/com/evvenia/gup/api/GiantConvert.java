/*
 * Exchanges the current channel login for a user-center account by posting device, game and
 * promoter parameters, then interprets the JSON reply. A reply whose code is 0 goes down one of
 * two paths: when GiantSdkApi.authorize_code is set, it tags the JSON and hands it to the
 * anti-addiction API or a real-name screen; otherwise it may show a first-login privacy screen,
 * copies scan-login fields into the JSON, stores the account in the shared user info, sends a
 * ZTMessage through ZTLibGiant and shows a toast. Any other code sends a message with errcode -1.
 * State is shared through static fields on GiantSdkApi and ZTDoScanGuanFang and through
 * ZTSharedPrefs, and an activity that implements LoginConvertView is told the outcome.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.GupAPiBuriedPoint;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.widget.GiantToast;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; everything it remembers lives in GiantSdkApi,
 * ZTDoScanGuanFang, ZTSharedPrefs or IZTLibBase user info.
 */
public class GiantConvert {
    private static final String TAG = "GiantConvert";
    /**
     * The only reply code treated as success; it is also the code that setLoginConvertCallback
     * maps to loginConvertSuccess.
     */
    private static final int SUCCESS_CODE = 0;
    /**
     * Preference key that suppresses the privacy screen on later logins once it is true.
     */
    public static final String FIRST_LOGIN_PRIVACY = "first_login_privacy";


    //=============================协议渠道获取用户中心UID（openID）========================================
    public static void convertAccountLogin(final Activity activity, final AccountBean accountBean, HashMap<String, Object> map) {
        // Parameters are built in order, so later puts win: the caller's map is merged last and
        // can override any default, e.g. passing os_type replaces "android".
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("verify_type", "offline_sign,http_token");
        params.put("os_type", "android");
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(activity));
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            params.put("adapter", IZTLibBase.getInstance().getAdapter());
        }

        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }
        // init runs before getPromoterId so the promoter id is read after initialisation, and
        // promoter_id is only sent when it is non-empty.
        ZTPromoterUtils.getInstance().init();
        String promoterId = ZTPromoterUtils.getInstance().getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            params.put("promoter_id", promoterId);
        }
        if (map != null && map.size() > 0) {
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Each value is turned into text by concatenation, so non-string objects are sent
                // as their toString form; only values whose text is empty are skipped.
                String value = map.get(key) + "";
                if (!TextUtils.isEmpty(value)) {
                    params.put(key, value);
                }
            }
        }
        // The post is asynchronous; this method returns at once, and the outcome arrives through
        // the callback below.
        ZTHttpService.post().url(GiantConsts.Url.GIANT_URL_CHANNEL_LOGIN).addParams(params).addHeader(GiantRequest.requestConvertHeader(null)).enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String response) {
                // A successful HTTP reply always enters convertSuccess as the UI invocation, which
                // is what enables the privacy screen and the normal toast.
                convertSuccess(GiantInvocation.UI, activity, jsonObject, accountBean);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Records the raw failure body with the tracking call before the view is told, and
                // the HTTP status code is passed on as the failure code.
                GupAPiBuriedPoint.sdkBuriedPoint("10009", response + "");
                if (activity instanceof LoginConvertView) {
                    setLoginConvertCallback((LoginConvertView) activity, statusCode);
                }
                GLog.e("convertAccountLogin_onFailure", "statusCode = " + statusCode + ",  content = " + response);
            }
        });
    }

    /**
     * Public entry point for other callers as well; the invocation argument decides whether
     * UI-only steps such as the privacy screen and toast run.
     */
    public static void convertSuccess(GiantInvocation invocation, Activity activity, JSONObject jsonObject, AccountBean accountBean) {
        try {
            // A missing or non-numeric code becomes -1, so a reply without "code" takes the
            // failure path.
            int code = jsonObject.has("code") ? jsonObject.optInt("code", -1) : -1;
            
            if (code == SUCCESS_CODE) {
                handleConvertSuccessLogic(invocation, activity, jsonObject, accountBean);
            } else {
                handleConvertFailureLogic(activity, code, jsonObject);
            }
        } catch (Exception e) {
            // Any exception from either path, including a failed activity start, is logged here
            // and stops the remaining steps.
            Log.e(TAG, "convertSuccess处理异常", e);
        }
    }
    
    /**
     * 处理转换成功的逻辑
     */
    private static void handleConvertSuccessLogic(GiantInvocation invocation, Activity activity, 
                                                 JSONObject jsonObject, AccountBean accountBean) throws JSONException {
        // 处理授权码流程
        if (handleAuthorizeCodeFlow(invocation, activity, jsonObject, accountBean)) {
            // When the authorize-code path returns true it has already notified the view and
            // finished, so the privacy, message and toast steps are skipped.
            return; // 如果授权码流程处理完成，直接返回
        }
        
        // 处理非授权码流程
        handleFirstLoginPrivacyFlow(invocation, activity);
        // Scan fields must be put into the JSON before sendSuccessMessage serialises it, and they
        // read GiantSdkApi.token before handleQrCodeLogic may clear it.
        handleScanLoginFields(jsonObject);
        sendSuccessMessage(activity, jsonObject, accountBean.getAuthCode());
        handleQrCodeLogic(activity, accountBean, jsonObject, invocation);
        // The view is notified last, after the success message has been sent and the toast chosen.
        notifyLoginConvertSuccess(activity);
    }
    
    /**
     * 处理授权码流程
     * @return true表示处理了授权码流程，false表示没有授权码或处理异常
     */
    private static boolean handleAuthorizeCodeFlow(GiantInvocation invocation, Activity activity, 
                                                  JSONObject jsonObject, AccountBean accountBean) {
        // Runs only when an authorize code is present; otherwise false lets the caller continue
        // with the normal path.
        if (!TextUtils.isEmpty(GiantSdkApi.authorize_code)) {
            try {
                // 提取web_redirect_uri
                extractWebRedirectUri(jsonObject);
                
                // 设置授权码相关数据
                jsonObject.put("guplogin_authorize_code", GiantSdkApi.authorize_code);
                // Both tags are written into the same JSON object that the anti-addiction API or
                // the real-name screen receives next.
                jsonObject.put("guplogin_authentication", accountBean.getAuthCode());
                
                // 通知登录转换成功
                notifyLoginConvertSuccess(activity);
                
                // 处理防沉迷和完成流程
                if (GAAntiAddictionApi.getInstance().isRejectToRealName(jsonObject)) {
                    // On this branch onLoginConvertComplete is not called here; the full JSON goes
                    // to the real-name screen instead.
                    startRealNameActivity(activity, jsonObject);
                } else {
                    GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(jsonObject);
                    GiantSdkApi.getInstance().onLoginConvertComplete();
                }
                
                // Returns true even when the redirect URI could not be read, because
                // extractWebRedirectUri handles its own errors.
                return true;
            } catch (Exception e) {
                Log.e(TAG, "处理授权码流程异常", e);
                // False makes handleConvertSuccessLogic fall through to the normal path.
                return false;
            }
        }
        return false;
    }
    
    /**
     * 提取web重定向URI
     */
    private static void extractWebRedirectUri(JSONObject jsonObject) {
        try {
            // getJSONObject throws when extra_data is missing, so the static field keeps its
            // earlier value; optString yields an empty string when only the key is absent.
            GiantSdkApi.web_redirect_uri = jsonObject.getJSONObject("extra_data").optString("web_redirect_uri");
        } catch (Exception e) {
            Log.e(TAG, "提取web_redirect_uri失败", e);
        }
    }
    
    /**
     * 处理首次登录隐私协议流程
     */
    private static void handleFirstLoginPrivacyFlow(GiantInvocation invocation, Activity activity) {
        if (shouldShowPrivacyDialog(invocation, activity)) {
            Log.d("giant", "首次登录显示隐私协议");
            
            if (!ZTGiantTools.isOverseas()) {
                handleDomesticPrivacy(activity);
            } else {
                handleOverseasPrivacy(activity);
            }
        }
    }
    
    /**
     * 判断是否应该显示隐私对话框
     */
    private static boolean shouldShowPrivacyDialog(GiantInvocation invocation, Activity activity) {
        // All three must hold: no authorize code, the preference flag not yet set, and a UI
        // invocation.
        return TextUtils.isEmpty(GiantSdkApi.authorize_code) 
            && !ZTSharedPrefs.getBoolean(activity, FIRST_LOGIN_PRIVACY) 
            && invocation.equals(GiantInvocation.UI);
    }
    
    /**
     * 处理国内版本隐私协议
     */
    private static void handleDomesticPrivacy(Activity activity) {
        String privacyChina = IZTLibBase.getUserInfo().get("privacy_china");
        // Only the exact text "1" enables the screen; a missing value or any other value skips it.
        if ("1".equals(privacyChina)) {
            Log.d("giant", "convertSuccess: 国内版本隐私协议");
            GiantUtil.startIntentBase(activity, "", 0);
            // The flag is written only on this domestic branch.
            ZTSharedPrefs.putPair(activity, FIRST_LOGIN_PRIVACY, true);
        }
    }
    
    /**
     * 处理海外版本隐私协议
     */
    private static void handleOverseasPrivacy(Activity activity) {
        String privacyOverSea = IZTLibBase.getUserInfo().get("privacy_oversea");
        if ("1".equals(privacyOverSea)) {
            Log.d("giant", "convertSuccess: 海外版本隐私协议");
            Intent intent = new Intent();
            // The class is resolved by name at run time, so startActivity throws if the app does
            // not declare it, and convertSuccess then logs and stops.
            intent.setClassName(activity, "com.evvenia.abroadgup.ui.GupUserAgreementActivity");
            intent.putExtra("type", "3");
            activity.startActivity(intent);
        }
    }
    
    /**
     * 处理扫码登录相关字段
     */
    private static void handleScanLoginFields(JSONObject jsonObject) {
        try {
            // Each field is added only when its static value is non-empty, so a plain login leaves
            // the JSON unchanged.
            if (!TextUtils.isEmpty(GiantSdkApi.token)) {
                jsonObject.put("guplogin_qrcode", GiantSdkApi.token);
            }
            
            if (!TextUtils.isEmpty(ZTDoScanGuanFang.selectDay)) {
                jsonObject.put("guplogin_expires_day", ZTDoScanGuanFang.selectDay);
            }
            
            if (!TextUtils.isEmpty(ZTDoScanGuanFang.game_extra)) {
                jsonObject.put("guplogin_game_extra", ZTDoScanGuanFang.game_extra);
            }
        } catch (Exception e) {
            Log.e(TAG, "处理扫码登录字段异常", e);
        }
    }
    
    /**
     * 处理二维码相关逻辑
     */
    private static void handleQrCodeLogic(final Activity activity, final AccountBean accountBean, 
                                         JSONObject jsonObject, GiantInvocation invocation) {
        try {
            // A non-empty qrcode in extra_data marks a QR login, and clearing the token keeps a
            // later login from adding guplogin_qrcode again.
            String qrCodeData = getQrCodeData(jsonObject);
            if (!TextUtils.isEmpty(qrCodeData)) {
                GiantSdkApi.token = "";
            }
            
            // 进度界面或二维码登录时不走普通提示
            if (activity.getLocalClassName().equals("com.evvenia.gup.ui.ProgressActivity") || !TextUtils.isEmpty(qrCodeData)) {
                if (!TextUtils.isEmpty(qrCodeData)) {
                    // The QR-login toast is shown whatever the invocation and passes the extra
                    // true flag.
                    GiantToast.getInstance().showText(activity, accountBean.getView_name(), accountBean.getType(), true);
                }
            } else {
                // 正常登录成功提示
                if (invocation.equals(GiantInvocation.UI)) {
                    // The normal toast is shown only for UI invocations that are neither on the
                    // progress screen nor a QR login.
                    showProgressToast(activity, accountBean);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "处理二维码逻辑异常", e);
        }
    }
    
    /**
     * 获取二维码数据
     */
    private static String getQrCodeData(JSONObject jsonObject) {
        try {
            // Throws when extra_data is absent, which the catch turns into an empty string, i.e.
            // "not a QR login".
            return jsonObject.getJSONObject("extra_data").optString("qrcode");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * 显示Toast提示
     */
    private static void showProgressToast(final Activity activity, final AccountBean accountBean) {
        // Toasts must run on the main thread, so calls from the network thread are posted through
        // runOnUiThread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GiantToast.getInstance().showText(activity, accountBean.getView_name(), accountBean.getType());
                }
            });
        } else {
            GiantToast.getInstance().showText(activity, accountBean.getView_name(), accountBean.getType());
        }
    }
    
    /**
     * 处理转换失败的逻辑
     */
    private static void handleConvertFailureLogic(Activity activity, int code, JSONObject jsonObject) {
        // Failures use message type 1, the same type as a normal success, with errcode -1 and no
        // payload.
        sendFailedMessage(activity, code);
        GLog.e("convertAccountLogin_onSuccess", "登录失败: code = " + code + ", jsonObject = " + jsonObject.toString());
    }
    
    /**
     * 启动实名认证Activity
     */
    private static void startRealNameActivity(Activity activity, JSONObject jsonObject) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.evvenia.gup.ui.GupAuthLoginRealNameActivity");
        // The whole reply, including the guplogin tags added above, is handed to the screen as
        // text.
        intent.putExtra("channel_info", jsonObject.toString());
        activity.startActivity(intent);
    }
    
    /**
     * 通知登录转换成功
     */
    private static void notifyLoginConvertSuccess(Activity activity) {
        if (activity instanceof LoginConvertView) {
            setLoginConvertCallback((LoginConvertView) activity, SUCCESS_CODE);
        }
    }


    private static void startWeb(String web_redirect_uri) {
        Log.i("giant", "convertSuccess: web_redirect_uri" + web_redirect_uri);
        // Opens the URI with the VIEW action from the SDK's current activity; NEW_TASK is set on
        // the intent.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(web_redirect_uri));
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IZTLibBase.getInstance().getActivity().startActivity(viewIntent);
    }

    /**
     * Copies authCode into the JSON, deserialises it and dispatches the login message;
     * onLoginConvertComplete runs only if nothing throws.
     */
    private static void sendSuccessMessage(Activity activity, JSONObject jsonObject, String authCode) {
        Gson gson = new Gson();
        try {
            if (!TextUtils.isEmpty(authCode)) {
                jsonObject.put("guplogin_authentication", authCode);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            ConvertAccountBean bean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            // When the stored login-way value equals 25 the message goes out as type 25 without
            // binding the account or updating user info; every other value binds, stores and sends
            // type 1.
            if (ZTSharedPrefs.getInt(activity, "giant_user_login_ways") == 25) {
                // setMsgInfo returns null when the anti-addiction check refuses the login, and
                // that null is what gets sent.
                ZTMessage msg = setMsgInfo(activity, bean, jsonObject);
                ZTLibGiant.getInstance().sendMessage(25, msg);
            } else {
                // A reply without entity makes bean.entity null, so this line throws, the catch
                // swallows it and onLoginConvertComplete is skipped.
                ZTBaseUtils.bindAccount(bean.entity.openid);
                setUserInfo(activity, bean, jsonObject);
                ZTMessage msg = setMsgInfo(activity, bean, jsonObject);
                ZTLibGiant.getInstance().sendMessage(1, msg);
            }
            GiantSdkApi.getInstance().onLoginConvertComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public variant that stores user info and builds the message without sending it; returns null
     * on a parse error or an anti-addiction refusal.
     */
    public static ZTMessage getZTMessage(Activity activity, JSONObject jsonObject) {
        Gson gson = new Gson();
        try {
            ConvertAccountBean bean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            setUserInfo(activity, bean, jsonObject);
            ZTMessage msg = setMsgInfo(activity, bean, jsonObject);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static ZTMessage setMsgInfo(Activity activity, ConvertAccountBean bean, JSONObject jsonObject) {
        // The anti-addiction API is given the reply every time a message is built, so it runs once
        // per call of this method.
        boolean isLogin = GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(jsonObject);
        if (!isLogin) {
            return null;
        }
        return getZtMessage(activity, bean, jsonObject);
    }

    /**
     * Builds a success message from the bean, device info and preferences; errcode is set to 0
     * before any field, so a partly filled message still reads as success.
     */
    public static ZTMessage getZtMessage(Activity activity, ConvertAccountBean bean, JSONObject jsonObject) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        try {
            msg.put("account", bean.entity.account);
            msg.put("token", bean.token);
            msg.put("accid", bean.entity.openid);
            msg.put("channel", IZTLibBase.getInstance().getPlatform());
            msg.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
            // mobile_type and device_type both carry the device model.
            msg.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            msg.put("type", ZTSharedPrefs.getInt(activity, GiantConsts.UserInfo.GIANT_USER_LEVEL));
            if (jsonObject.has("entity")) {
                msg.put("entity", jsonObject.getJSONObject("entity"));
            }
            if (jsonObject.has("extra_data")) {
                msg.put("extra_data", jsonObject.getJSONObject("extra_data"));
            }

            if (!TextUtils.isEmpty(bean.sign)) {
                msg.put("sign", bean.sign);
            }
            try {
                // Has a side effect: a reply carrying clearopenid asks the base library to delete
                // the stored account with that uid; its own try keeps a failure from stopping the
                // message.
                if (jsonObject.has("clearopenid")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", jsonObject.optString("clearopenid"));
                    IZTLibBase.getInstance().callFunction("deleteAccountByUid", map);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                if (jsonObject.has("gaplaySign")) {
                    msg.put("gaplaySign", jsonObject.optString("gaplaySign"));
                    // The view name is decrypted from preferences only when gaplaySign is present,
                    // unlike setUserInfo which always sets it.
                    msg.put("viewName", AESUtils.decrypt(ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME)));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * 根据返回的数据，更新ZTUserInfo容器的数据
     */
    public static void setUserInfo(Activity activity, ConvertAccountBean bean, JSONObject jsonObject) {
        // Only JSONException is caught here, so a null entity raises an exception that reaches the
        // caller; both callers in this class catch it.
        try {
            GiantSDKLog.getInstance().d("setUserInfo", "ACCID:" + bean.entity.openid);
            IZTLibBase.getUserInfo().set("accid", bean.entity.openid);
            IZTLibBase.getUserInfo().set("token", bean.token);
            IZTLibBase.getUserInfo().set("account", bean.entity.account);
            if (jsonObject.has("entity")) {
                IZTLibBase.getUserInfo().set("entity", jsonObject.getJSONObject("entity").toString());
            }
            if (jsonObject.has("extra_data")) {
                IZTLibBase.getUserInfo().set("extra_data", jsonObject.getJSONObject("extra_data").toString());
            }
            if (!TextUtils.isEmpty(bean.sign)) {
                IZTLibBase.getUserInfo().set("sign", bean.sign);
            }
            try {
                if (jsonObject.has("gaplaySign")) {
                    IZTLibBase.getUserInfo().set("gaplaySign", jsonObject.optString("gaplaySign"));
                }
                String viewName = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
                // viewName is written even without gaplaySign; a decrypt failure is caught by the
                // inner try and leaves the earlier fields in place.
                IZTLibBase.getUserInfo().set("viewName", AESUtils.decrypt(viewName));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The view gets the server code, not -1, so it can tell failures apart.
     */
    private static void sendFailedMessage(Activity activity, int code) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        ZTLibGiant.getInstance().sendMessage(1, msg);
        if (activity instanceof LoginConvertView) {
            setLoginConvertCallback((LoginConvertView) activity, code);
        }
    }

    private static void setLoginConvertCallback(LoginConvertView loginConvertView, int code) {
        // Code 0 maps to success and every other code, including -1 for a reply without a code,
        // maps to failure with that code.
        if (code == SUCCESS_CODE) {
            loginConvertView.loginConvertSuccess();
        } else {
            loginConvertView.loginConvertFailure(code);
        }
    }


}
