package com.google.android.gms.auth.api.signin;

/*
 * Stand-in for Google Sign-In's entry (com.google.android.gms.auth.api.signin.GoogleSignIn). The
 * account service is not part of this build: the account the user enters on the stand-in sign-in
 * screen is kept in the app's preferences until sign-out. Its id is made from the e-mail address,
 * and its ID token is an unsigned token naming the server client id, the id and the e-mail address.
 */

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String email = store.getString(EXTRA_EMAIL, null);
        if (email == null) {
            return null;
        }
        return account(email, store.getString(EXTRA_NAME, ""), store.getString(EXTRA_SERVER_CLIENT_ID, null),
                store.getStringSet(EXTRA_SCOPES, new LinkedHashSet<>()));
    }

    /**
     * The sign-in screen's answer: the account entered, or status 12501 when the user backed out.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        String name = data.getStringExtra(EXTRA_NAME);
        String clientId = data.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        ArrayList<String> scopes = data.getStringArrayListExtra(EXTRA_SCOPES);
        Set<String> scopeSet = new LinkedHashSet<>(scopes == null ? new ArrayList<>() : scopes);
        return Tasks.forResult(account(email, name, clientId, scopeSet));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        for (Scope scope : scopes) {
            if (account == null || !account.scopes.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Where the signed-in account is kept; the sign-in screen writes it, sign-out clears it.
     */
    public static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("gms.signin", Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount account(String email, String name, String clientId, Set<String> scopes) {
        String displayName = name == null || name.isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : name;
        String id;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            id = new BigInteger(1, digest).toString().substring(0, 21);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String idToken = null;
        if (clientId != null) {
            try {
                JSONObject claims = new JSONObject().put("aud", clientId).put("sub", id).put("email", email);
                int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
                idToken = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                        + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return new GoogleSignInAccount(id, email, displayName, idToken, scopes);
    }
}
