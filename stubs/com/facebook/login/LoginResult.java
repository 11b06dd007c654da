package com.facebook.login;

/*
 * Stand-in for the Facebook SDK's login result (com.facebook.login.LoginResult).
 */

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
