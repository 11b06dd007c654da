package com.google.android.gms.auth.api.signin;

/*
 * Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin.GoogleSignInClient):
 * the sign-in screen is the stand-in SignInHubActivity, and the signed-in account is kept on the
 * device, as the real service keeps it.
 */

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, new ArrayList<>(options.scopes));
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(activity).edit().clear().apply();
        return Tasks.forResult(null);
    }

    /**
     * Unlike Google Sign-In, which also revokes the app's granted access, this stub only clears
     * the stored account, as signOut does.
     */
    public Task<Void> revokeAccess() {
        return signOut();
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required"));
    }
}
