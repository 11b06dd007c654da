/*
 * Deprecated callbacks for mobile verification-code login: failure, image verification, network
 * error, and a query success carrying data plus an accounts array.
 */
package com.evvenia.gup.mvpView;

import com.evvenia.gup.mosby.MvpView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机验证码登录
 */
@Deprecated
public interface LoginMobileView extends MvpView {
    public void onFailure(int statusCode, String content);

    public void onVerificationImage(int statusCode, JSONObject data);

    public void LoginQuerySuccess(JSONObject data, JSONArray accounts);

    public void onNetError(Throwable error);
}
