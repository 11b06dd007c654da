/*
 * Callbacks for authorized login and guest login results. Auth login failure has two overloads,
 * one also carrying the response JSON; guest results include network error and image verification.
 */
package com.evvenia.gup.mvpView;

import com.evvenia.gup.mosby.MvpView;

import org.json.JSONObject;

public interface AccountSwitchView extends MvpView {
    public void onAuthLoginSuccess(JSONObject data, String auth);

    public void onAuthLoginFailure(int statusCode, String content);

    public void onAuthLoginFailure(int statusCode, String content, JSONObject data);

    public void onGuestSuccess(JSONObject data, String auth);

    public void onGuestFailure(int statusCode, String content);

    public void onGuestNetError(Throwable error);

    public void onGuestVerificationImage(int statusCode, JSONObject data);
}
