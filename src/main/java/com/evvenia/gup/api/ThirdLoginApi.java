/*
 * Starts a third-party login and routes a login request by action id. thirdLogin adds app_id to
 * the login JSON, then takes one of two paths. If the user config "config.login.third" is "1", it
 * posts a local success message and a tracking event and sends no request. Otherwise it builds
 * form parameters from the login data, user config and static scan or authorization fields in
 * GiantSdkApi and ZTDoScanGuanFang, then posts them asynchronously to the third-party login URL.
 * authorizedLogin sends action id 0 to guest login, 19 to a GiantUtil helper, ids with a share
 * login tag to MShareSDK, and any other id to an error message.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.text.TextUtils;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录相关
 */
public class ThirdLoginApi {

    /**
     * 第三方登录接口
     */
    public static void thirdLogin(int actionId, String loginInfo, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        JSONObject json = null;

        //添加游戏id到登录信息
        try {
            // If loginInfo is not valid JSON, json stays null and the original string is sent as
            // is, without app_id.
            json = new JSONObject(loginInfo);
            json.put("app_id", MShareSDK.getInstance().getmPlatform().getMarsPlatform("MAppID"));
            loginInfo = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is set before the message is built, so an exception while building it still
        // skips the HTTP request.
        boolean need_interrupt = false;
        try {
            String loginThird = IZTLibBase.getUserInfo().get("config.login.third");
            if ("1".equals(loginThird)) {
                need_interrupt = true;

                ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                // Falls back to an empty object when parsing failed, so the message then carries
                // only the type.
                String jsonStr = "{}";
                if (json != null) {
                    jsonStr = json.toString();
                }
                JSONObject obj = new JSONObject(jsonStr);
                msg.setJson_obj(obj);
                msg.put("type", GAShareType.getTypeByActionId(actionId));
                // Listeners get errcode 0 and the login JSON under message code 1, with no server
                // round trip.
                IZTLibBase.getInstance().sendMessage(1, msg);

                ZTBuriedPoint.sdkBuriedPointLoginSucc("thirdLogin", GAShareType.getTypeByActionId(actionId), "0", jsonStr);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (need_interrupt) {
            return;
        }

        params.put("type", GAShareType.getTypeByActionId(actionId));
        params.put("login_data", loginInfo);
        int platform = IZTLibBase.getInstance().getPlatform();
        String channel_id = "" + platform;
        if (!TextUtils.isEmpty(channel_id)) {
            params.put("channel_id", channel_id);
        }
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }
        // uname stays empty unless "config.login_interface_bindvisitor" is "1". The local DB is
        // then asked for the account of type "0". Any failure is swallowed, and the header gets
        // null.
        String uname = "";
        try {
            String bindVisitor = IZTLibBase.getUserInfo().get("config.login_interface_bindvisitor");
            if (!TextUtils.isEmpty(bindVisitor) && "1".equals(bindVisitor)) {
                uname = DBManager.getInstance(IZTLibBase.getInstance().getContext()).queryAccountByType("0");
            }
        } catch (Throwable e) {
        }
        // These static fields are read as they stand when the call is made, and only non-empty
        // values are sent.
        if (!TextUtils.isEmpty(GiantSdkApi.token)) {
            params.put("qrcode", GiantSdkApi.token);
        }
        if (!TextUtils.isEmpty(ZTDoScanGuanFang.selectDay)) {
            params.put("expires_day", ZTDoScanGuanFang.selectDay);
        }
        if (!TextUtils.isEmpty(ZTDoScanGuanFang.game_extra)) {
            params.put("game_extra", ZTDoScanGuanFang.game_extra);
        }
        if (!TextUtils.isEmpty(GiantSdkApi.authorize_code)) {
            params.put("webcode", GiantSdkApi.authorize_code);
        }
        params.put("channel_login", "1");
        String url = GiantConsts.Url.REQ_URL_POST_THIRDLOGIN;
        // The request runs asynchronously, and the callback alone handles the response.
        ZTHttpService.post()
                .url(url)
                .addParams(params)
                .addHeader(GiantRequest.requestHeader(TextUtils.isEmpty(uname) ? null : uname))
                .enqueue(callback);
    }

    /**
     * 第三方授权登录入口
     */
    public static void authorizedLogin(Activity activity, int actionId, MShareSDKCallback listener) {
        //游客登录
        if (actionId == 0) {
            // The visitor login info saved in shared preferences is handed to guestLogin without a
            // null check.
            String loginInterface = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(),
                    "giant_visitor_login_info");
            new MainGiantPresenter().guestLogin(GiantInvocation.INTERFACE, IZTLibBase.getInstance().getContext(), loginInterface, null, null);
        } else if (19 == actionId) {
            GiantUtil.gotoFeiShu(activity);
        } else if (!TextUtils.isEmpty(GAShareType.getLoginTagByActionId(actionId))) {
            //第三方登录
            MShareSDK.getInstance().doLogin(activity, GAShareType.getLoginTagByActionId(actionId),
                    listener);
        } else { //第三方登录的actionid错误
            // An action id that is not 0 or 19 and has no login tag is reported with code -1.
            ZTLibGiant.sendGiantMessage(-1, "login error");
        }
    }
}
