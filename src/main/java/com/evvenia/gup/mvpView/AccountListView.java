/*
 * Guest-login callbacks: success with data and auth string, server failure with status and
 * content, network error, or image verification.
 */
package com.evvenia.gup.mvpView;

import com.evvenia.gup.mosby.MvpView;

import org.json.JSONObject;

public interface AccountListView extends MvpView {
    public void onGuestSuccess(JSONObject data, String auth);

    public void onGuestFailure(int statusCode, String content);

    public void onGuestNetError(Throwable error);

    public void onGuestVerificationImage(int statusCode, JSONObject data);
}
