package com.google.android.gms.auth.api.signin.internal;

/*
 * Stand-in for Google Sign-In's account screen: the user enters an e-mail address and a name; signing
 * in keeps that account on the device and returns it, backing out returns nothing.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SignInHubActivity extends Activity {
    private EditText email;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = new EditText(this);
        name.setHint("Name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        root.addView(email);
        root.addView(name);
        root.addView(signIn);
        root.addView(cancel);
        setContentView(root);
    }

    /** Visible for the stand-in's user: fills the form and signs in. */
    public void signIn(String address, String displayName) {
        email.setText(address);
        name.setText(displayName);
        signIn();
    }

    private void signIn() {
        String address = email.getText().toString().trim();
        // Any text containing '@' is accepted, and no account is checked against a Google service.
        if (!address.contains("@")) {
            email.setError("Enter an e-mail address");
            return;
        }
        Intent data = new Intent(getIntent());
        data.setComponent(null);
        data.putExtra(GoogleSignIn.EXTRA_EMAIL, address);
        data.putExtra(GoogleSignIn.EXTRA_NAME, name.getText().toString().trim());
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES);
        GoogleSignIn.store(this).edit()
                .putString(GoogleSignIn.EXTRA_EMAIL, address)
                .putString(GoogleSignIn.EXTRA_NAME, name.getText().toString().trim())
                .putString(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, getIntent().getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID))
                .putStringSet(GoogleSignIn.EXTRA_SCOPES, new LinkedHashSet<>(scopes == null ? new ArrayList<>() : scopes))
                .apply();
        setResult(RESULT_OK, data);
        finish();
    }
}
