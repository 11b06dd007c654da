/*
 * Unlike the SDK's activity, which hosts the real login flow, this is a local form with no
 * password. The token is random, and the user id is the first 16 decimal digits of a SHA-256 of
 * the e-mail, or of the name when the e-mail is blank, so the same entry always gives the same id.
 */
package com.facebook;

/*
 * Stand-in for the Facebook SDK's login screen (com.facebook.FacebookActivity): the user enters a
 * name and an e-mail address; logging in starts a session for the permissions asked for, backing
 * out returns nothing.
 */

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final long SESSION_MS = 60L * 24 * 60 * 60 * 1000;

    private EditText name;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in with Facebook");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        name = new EditText(this);
        name.setHint("Name");
        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> logIn());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        root.addView(name);
        root.addView(email);
        root.addView(logIn);
        root.addView(cancel);
        setContentView(root);
    }

    /** For the stand-in's user: fills the form and logs in. */
    public void logIn(String userName, String address) {
        name.setText(userName);
        email.setText(address);
        logIn();
    }

    private void logIn() {
        String userName = name.getText().toString().trim();
        String address = email.getText().toString().trim();
        if (userName.isEmpty()) {
            name.setError("Enter your name");
            return;
        }
        ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        byte[] secret = new byte[24];
        new SecureRandom().nextBytes(secret);
        FacebookSdk.session().edit()
                .putString("token", "EAA" + new BigInteger(1, secret).toString(36))
                .putString("userId", userId(address.isEmpty() ? userName : address))
                .putLong("expires", System.currentTimeMillis() + SESSION_MS)
                .putString("name", userName)
                .putString("email", address)
                .putStringSet("permissions", new HashSet<>(asked == null ? new ArrayList<>() : asked))
                .apply();
        setResult(RESULT_OK);
        finish();
    }

    public static void endSession() {
        FacebookSdk.session().edit().clear().apply();
    }

    private static String userId(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString().substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
