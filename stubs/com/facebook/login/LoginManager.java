package com.facebook.login;

/*
 * Stand-in for the Facebook SDK's login (com.facebook.login.LoginManager). Logging in opens the
 * stand-in login screen with request code 64206; its answer, handed to the CallbackManager, becomes
 * a session (an access token for the permissions asked, valid 60 days) and reaches the callback.
 */

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE_LOGIN = 64206;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE_LOGIN, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            AccessToken token = resultCode == Activity.RESULT_OK ? AccessToken.getCurrentAccessToken() : null;
            if (token == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        FacebookActivity.endSession();
    }
}
