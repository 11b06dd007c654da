/*
 * Callbacks for two flows, guest login and login query, each with success, failure, network error
 * and image verification handlers. Login query success also delivers a JSON array of accounts.
 */
package com.evvenia.gup.mvpView;

import com.evvenia.gup.mosby.MvpView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface MainGiantView extends MvpView {
    public void onGuestSuccess(JSONObject data, String auth);

    public void onGuestFailure(int statusCode, String content);

    public void onGuestNetError(Throwable error);

    public void onGuestVerificationImage(int statusCode, JSONObject data);

    public void onLoginQuerySuccess(JSONObject data, JSONArray accounts);

    public void onLoginQueryFailure(int statusCode, String content);

    public void onLoginQueryVerificationImage(int statusCode, JSONObject data);

    public void onLoginQueryNetError(Throwable error);
}
