/*
 * Password-setting result callbacks: success with data and auth, failure with status and content,
 * or thrown error.
 */
package com.evvenia.gup.mvpView;

import com.evvenia.gup.mosby.MvpView;

import org.json.JSONObject;

public interface SettingPasswordView extends MvpView {
    public void settingPwdSuccess(JSONObject data, String auth);

    public void settingPwdFailure(int statusCode, String content);

    public void settingPwdError(Throwable error);
}
