/*
 * Generic result callbacks: success with data and auth, failure with status and content, or
 * network error.
 */
package com.evvenia.gup.mvpView;

import com.evvenia.gup.mosby.MvpView;

import org.json.JSONObject;

public interface GiantBaseView extends MvpView {
    public void onSuccess(JSONObject data, String auth);

    public void onFailure(int statusCode, String content);

    public void onNetError(Throwable error);
}
