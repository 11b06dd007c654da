/*
 * Each call rereads the session preferences and builds a new object, unlike the SDK's in-memory
 * token; it throws without an app id.
 */
package com.facebook;

/*
 * Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the session the stand-in
 * login screen made, kept on the device until log-out.
 */

import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private final String token;
    private final String userId;
    private final Date expires;
    final Set<String> permissions;

    AccessToken(String token, String userId, Date expires, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences session = FacebookSdk.session();
        String token = session.getString("token", null);
        if (token == null) {
            return null;
        }
        return new AccessToken(token, session.getString("userId", null), new Date(session.getLong("expires", 0)),
                new HashSet<>(session.getStringSet("permissions", new HashSet<>())));
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken current = getCurrentAccessToken();
        return current != null && !current.isExpired();
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }
}
