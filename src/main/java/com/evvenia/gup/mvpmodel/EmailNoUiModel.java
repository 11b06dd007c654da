/*
 * Runs email account requests with no UI of its own: sending a mail verification code, logging in
 * by mail code or by account and password, and binding a mail address to the stored user. One
 * eagerly created instance is shared; each method builds a parameter map, sends an asynchronous
 * POST and returns at once, with results arriving in a ResponseCallback. Code sending reports
 * every outcome as a ZTMessage with id 81; login hands success to GiantUtil.loginSuccessData and
 * errors to sendGiantMessage; binding reports through updateAuthCodeSendMsg or
 * sendThirdBindFailureMessage.
 */
package com.evvenia.gup.mvpmodel;

import android.app.Activity;
import android.text.TextUtils;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邮箱验证码、登录及绑定
 */
public class EmailNoUiModel {
    /**
     * Prefix for log tags; each callback appends the method name, for example "EmailNoUiModel" +
     * "sendMailCode".
     */
    private final String TAG = "EmailNoUiModel";

    // 在自己内部定义自己一个实例
    // 注意这是private 只供内部调用：
    private static final EmailNoUiModel SINGLE = new EmailNoUiModel();

    /**
     * Private so callers go through getSingle; no state is held beyond the log tag.
     */
    private EmailNoUiModel() {
    }

    // 这里提供了一个供外部访问本class的静态方法，可以直接访问
    public static EmailNoUiModel getSingle() {
        return SINGLE;
    }

    /**
     * Requests a verification code for email; type is sent to the server as given. Only type
     * "bind-mail" looks up the current user's auth code to send as sign.
     */
    public void sendMailCode(final String email, final String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("mail", email);
        params.put("type", type);
        // Stays empty unless the bind lookup below yields a value; an empty sign is passed to
        // requestHeader as null.
        String sign = "";
        try {
            if (TextUtils.equals("bind-mail", type)) {
                String uid = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), GiantConsts.UserInfo.GIANT_USER_UID);
                sign = DBManager.getInstance(IZTLibBase.getInstance().getContext()).queryAuthCode(uid);
            }
        } catch (Throwable e) {
            // Any Throwable from reading the uid or auth code is swallowed, so the request still
            // goes out without a sign.
            e.printStackTrace();
        }
        // The POST carries mail and type as parameters; the header gets the sign only when one was
        // found.
        ZTPostBuilder builder = ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_MAIL_CAPTCHAS)
                .addParams(params)
                .addHeader(GiantRequest.requestHeader(TextUtils.isEmpty(sign) ? null : sign));
        // enqueue is asynchronous, so sendMailCode returns before any callback runs.
        builder.enqueue(new ResponseCallback() {

            @Override
            public void onSuccess(final int statusCode, final JSONObject jsonObject, final String auth) {
                try {
                    GiantSDKLog.getInstance().d(TAG + "sendMailCode", "statusCode:" + statusCode + ",jsonObject:" + jsonObject);
                    // getString throws if lock_time is absent, which falls into the catch below
                    // and reports errcode -1 instead. Example: a response {"lock_time":"60"}
                    // yields msg {"lockTime":"60"} with errcode 0.
                    String lock_time = jsonObject.getString("lock_time");
                    JSONObject jsonObjectData = new JSONObject();
                    jsonObjectData.put("lockTime", lock_time);
                    ZTMessage message = new ZTMessage();
                    message.errcode = 0;
                    message.put("type", "sendMailCode");
                    message.put("msg", jsonObjectData);
                    // Success and every failure use the same message id and type "sendMailCode";
                    // receivers tell them apart by errcode: 0 success, -1 parse or server failure,
                    // -4 network error.
                    IZTLibBase.getInstance().sendMessage(81, message);
                } catch (Exception e) {
                    // Building the error message can itself throw; the inner catch only logs, so
                    // in that case no message is sent.
                    try {
                        GiantSDKLog.getInstance().d(TAG + "sendMailCode", "解析数据异常：" + e.getMessage());
                        JSONObject jsonObjectData = new JSONObject();
                        jsonObjectData.put("error", e.getMessage());
                        ZTMessage message = new ZTMessage();
                        // Parse failures use errcode -1 with the exception message as the error
                        // text.
                        message.errcode = -1;
                        message.put("type", "sendMailCode");
                        message.put("msg", jsonObjectData);
                        IZTLibBase.getInstance().sendMessage(81, message);
                    } catch (Exception e2) {
                        GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onSuccess,传递error异常：" + e2.getMessage());
                    }
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                try {
                    GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onNetErrorResponse：" + error.getMessage());
                    JSONObject jsonObjectData = new JSONObject();
                    // The message carries the text from GiantRequestApi.getNetError rather than
                    // the raw throwable message logged above.
                    jsonObjectData.put("error", GiantRequestApi.getNetError(error));
                    ZTMessage message = new ZTMessage();
                    message.errcode = -4;
                    message.put("type", "sendMailCode");
                    message.put("msg", jsonObjectData);
                    IZTLibBase.getInstance().sendMessage(81, message);
                } catch (Exception e) {
                    GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onFailure,传递error异常：" + e.getMessage());
                }
            }

            @Override
            public void onFailure(final int statusCode, final String content) {
                try {
                    GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onFailure：" + statusCode + ",content：" + content);
                    JSONObject jsonObjectData = new JSONObject();
                    // The raw response content is forwarded as the error text.
                    jsonObjectData.put("error", content);
                    ZTMessage message = new ZTMessage();
                    message.errcode = -1;
                    message.put("type", "sendMailCode");
                    message.put("msg", jsonObjectData);
                    IZTLibBase.getInstance().sendMessage(81, message);
                } catch (Exception e) {
                    GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onFailure,传递error异常：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Default type is "register", so no auth code is looked up or sent.
     */
    public void sendMailCode(final String email) {
        sendMailCode(email, "register");
    }


    /**
     * Logs in with an email and verification code; a successful response goes through the shared
     * login handling.
     */
    public void mailCaptchaLogin(String mail, String captcha) {
        Map<String, Object> params = new HashMap<>();
        params.put("mail", mail);
        params.put("captcha", captcha);
        // channel_id and ad_id are added only when non-empty; ad_id is read from user info under
        // config.ad_id.
        String platfromId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(platfromId)) {
            params.put("channel_id", platfromId);
        }
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // Unlike the password login, this header is built with GiantInvocation.INTERFACE as well
        // as a null auth.
        ZTPostBuilder builder = ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_MAIL_AUTH)
                .addParams(params)
                .addHeader(GiantRequest.requestHeader(GiantInvocation.INTERFACE, null));
        builder.enqueue(new ResponseCallback() {

            @Override
            public void onSuccess(final int statusCode, final JSONObject jsonObjectData, final String auth) {
                GiantSDKLog.getInstance().d(TAG + "mailCaptchaLogin", "statusCode:" + statusCode + ",jsonObject:" + jsonObjectData);
                if (!TextUtils.isEmpty(jsonObjectData.toString())) {
                    // The current context is cast to Activity, so a non-Activity context throws
                    // ClassCastException here.
                    GiantUtil.loginSuccessData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), jsonObjectData, auth);
                } else {
                    ZTLibGiant.sendGiantMessage(-1, "data is null");
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                // Network failures report code -4 and server failures -1, both through
                // sendGiantMessage.
                ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(error));
            }

            @Override
            public void onFailure(final int statusCode, final String content) {
                GiantSDKLog.getInstance().d(TAG + "mailCaptchaLogin", "onFailure：" + statusCode + ",content：" + content);
                ZTLibGiant.sendGiantMessage(-1, content);
            }
        });
    }

    /**
     * Logs in with account name and password using the same optional channel and ad parameters as
     * mail code login, but against the plain login URL.
     */
    public void mailPassWordLogin(String name, String passWord) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", name);
        params.put("password", passWord);
        String platfromId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(platfromId)) {
            params.put("channel_id", platfromId);
        }
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // No auth code is sent; requestHeader receives null.
        ZTPostBuilder builder = ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_LOGIN)
                .addParams(params)
                .addHeader(GiantRequest.requestHeader(null));
        builder.enqueue(new ResponseCallback() {

            @Override
            public void onSuccess(final int statusCode, final JSONObject jsonObjectData, final String auth) {
                GiantSDKLog.getInstance().d(TAG + "mailPassWordLogin", "onSuccess，statusCode:" + statusCode + ",jsonObject:" + jsonObjectData);
                if (!TextUtils.isEmpty(jsonObjectData.toString())) {
                    // Success takes the same login path as mailCaptchaLogin, including the
                    // Activity cast.
                    GiantUtil.loginSuccessData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), jsonObjectData, auth);
                } else {
                    ZTLibGiant.sendGiantMessage(-1, "data is null");
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(error));
            }

            @Override
            public void onFailure(final int statusCode, final String content) {
                GiantSDKLog.getInstance().d(TAG + "mailPassWordLogin", "onFailure，statusCode：" + statusCode + ",content:" + content);
                ZTLibGiant.sendGiantMessage(-1, content);
            }
        });
    }


    /**
     * 邮箱绑定流程
     */
    public void mailCaptchaBind(String mail, String captcha) {
        // Binds mail to the user whose uid is in shared preferences, sending that user's stored
        // auth code in the header.
        Map<String, Object> params = new HashMap<>();
        params.put("mail", mail);
        params.put("captcha", captcha);
        String platfromId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(platfromId)) {
            params.put("channel_id", platfromId);
        }
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // Unlike sendMailCode, these lookups are not wrapped in try, so any exception reaches the
        // caller before a request is sent.
        String uid = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), GiantConsts.UserInfo.GIANT_USER_UID);
        String authCode = DBManager.getInstance(IZTLibBase.getInstance().getContext()).queryAuthCode(uid);
        // replaceUrlUID puts the uid into the bind URL path.
        ZTPostBuilder builder = ZTHttpService.post().url(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MAIL_BIND, uid))
                .addParams(params)
                .addHeader(GiantRequest.requestHeader(authCode));
        builder.enqueue(new ResponseCallback() {

            @Override
            public void onSuccess(final int statusCode, final JSONObject jsonObjectData, final String auth) {
                GiantSDKLog.getInstance().d(TAG + "mailCaptchaBind", "statusCode:" + statusCode + ",jsonObject:" + jsonObjectData);
                //游客绑定邮箱成功后清除游客登录信息。
                int userLevel = ZTSharedPrefs.getInt(IZTLibBase.getInstance().getContext(), GiantConsts.UserInfo.GIANT_USER_LEVEL);
                // The visitor info is cleared before updateAuthCodeSendMsg runs, so it stays
                // cleared even if that call throws.
                if (userLevel == 0) {
                    ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), "giant_visitor_login_info", "");
                }
                try {
                    // Exceptions from updateAuthCodeSendMsg are only printed, so no bind-failure
                    // message follows them.
                    GiantUtil.updateAuthCodeSendMsg(IZTLibBase.getInstance().getContext(), jsonObjectData, auth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                // Network and server failures both report code -1 here, unlike the login methods,
                // which use -4 for network errors.
                ZTLibGiant.sendThirdBindFailureMessage(-1, GiantRequestApi.getNetError(error));
            }

            @Override
            public void onFailure(final int statusCode, final String content) {
                GiantSDKLog.getInstance().d(TAG + "mailCaptchaBind", "onFailure：" + statusCode + ",content：" + content);
                // The server's response content is passed on as the failure text.
                ZTLibGiant.sendThirdBindFailureMessage(-1, content);
            }
        });
    }
}
