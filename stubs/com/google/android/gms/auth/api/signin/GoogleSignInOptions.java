package com.google.android.gms.auth.api.signin;

/*
 * Stand-in for Google Sign-In's request settings (com.google.android.gms.auth.api.signin.GoogleSignInOptions).
 */

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(null, false, Collections.singleton("profile"));

    final String serverClientId;
    final boolean requestEmail;
    final Set<String> scopes;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail, Set<String> scopes) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
            scopes.addAll(options.scopes);
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope.getScopeUri());
            for (Scope s : scopes) {
                this.scopes.add(s.getScopeUri());
            }
            return this;
        }

        /**
         * This only sets a flag; Google Sign-In also adds the email scope here, and this stub's
         * scopes never gain it.
         */
        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail, new LinkedHashSet<>(new ArrayList<>(scopes)));
        }
    }
}
