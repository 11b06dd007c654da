/*
 * Receives the OAuth redirect from the X authorization page that MPlatformTT.loginInner opened and
 * turns it into one result on the platform looked up by the name MPlatformTT. Both onCreate and
 * onNewIntent pass their intent to doGetCode. doGetCode checks the redirect against the static
 * redirectUri and state that loginInner stored, then reports success with the code, a cancel, or
 * an error. It finishes the activity on every path, because its catch takes any Throwable.
 */
package com.evvenia.gup.sharesdk.tt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONObject;

public class GiantXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        doGetCode(intent);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doGetCode(intent);
    }

    public void doGetCode(Intent intent) {
        Log.d("XLogin", "onNewIntent");
        try {
            Uri uri = intent.getData();
            Log.d("XLogin", "onNewIntent" + uri.toString());
            String authCode = "";
            String state = uri.getQueryParameter("state");
            // The code is taken only when the URI starts with the stored redirectUri and carries
            // exactly the stored state; otherwise authCode stays empty and the error branch runs,
            // so a redirect from another or earlier request is never reported as success.
            if (uri.toString().startsWith(MPlatformTT.redirectUri) && !TextUtils.isEmpty(state) && state.equals(MPlatformTT.state)) {
                authCode = uri.getQueryParameter("code");
                Log.d("XLogin", "Auth code = ");
            }
            MPlatform platform = MPlatformReflect.getMPlatform("MPlatformTT");
            if (!TextUtils.isEmpty(authCode)) {
                // The verifier goes out with the code and redirect URI because the token exchange
                // must present the same verifier whose hash was sent as the challenge.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", authCode);
                    jsonObject.put("redirect_uri", MPlatformTT.redirectUri);
                    jsonObject.put("code_verifier", MPlatformTT.codeVerifier);
                } catch (Exception ignored) {
                }
                platform.sendSuccessMsg(jsonObject.toString());

            } else {
                String error = uri.getQueryParameter("error");
                // An error of access_denied becomes a cancel; any other value, including none,
                // becomes error -2.
                if (TextUtils.equals(error, "access_denied")) {
                    platform.sendCancelMsg();
                } else {
                    platform.sendErrorMsg(-2, error);
                }
                // Only a non-empty error is recorded as a tracking point, so a redirect with
                // neither code nor error yields error -2 with no tracking.
                if (!TextUtils.isEmpty(error)) {
                    ZTBuriedPoint.clientBuriedPoint8001Now(0, -1, "xlog|" + error, "9");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }
}
