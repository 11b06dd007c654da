package com.google.android.gms.auth.api.signin;

/*
 * Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount),
 * as the stand-in sign-in screen made it.
 */

import android.net.Uri;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    final Set<String> scopes;

    GoogleSignInAccount(String id, String email, String displayName, String idToken, Set<String> scopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.scopes = scopes;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    public String getFamilyName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? null : displayName.substring(space + 1);
    }

    public String getIdToken() {
        return idToken;
    }

    /** No offline access is asked for by this app, so there is no server auth code. */
    public String getServerAuthCode() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
