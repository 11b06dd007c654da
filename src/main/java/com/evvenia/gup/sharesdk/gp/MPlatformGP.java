/*
 * Signs the user in through the Android Credential Manager with a Sign in with Google option and
 * reports the result through the inherited send methods. doLogin stores the activity, the callback
 * and the action and callback types, then calls loginInner. loginInner builds the request with the
 * "MAppID" platform value as the server client id and issues it asynchronously. On success,
 * handleSignInResult unpacks the Google ID token, reads its sub and email claims and sends a JSON
 * login record. On failure, onError maps the exception to an error code and records a tracking
 * event. Every share method, userInner, handleResult and logout are empty.
 */
package com.evvenia.gup.sharesdk.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;
import android.util.Base64;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MPlatformGP extends MPlatform implements BaseShareHandler
{
    private final static String TAG = "MPlatformGP";

    public static Activity mActivity;

    public static String NAME = "MPlatformGP";

    private static final String CLASSTAG = "MPlatformGP";

    /**
     * Static, so every instance shares one background thread, and results of overlapping sign-in
     * requests are delivered one after another rather than at the same time.
     */
    private static final Executor SIGN_IN_EXECUTOR = Executors.newSingleThreadExecutor();


    /**
     * Left null when CredentialManager.create throws, because the constructor only prints the
     * error and carries on.
     */
    private CredentialManager credentialManager;

    public static int LOGIN_CODE = 101010;
    @Override
    public MPlatform getPlatformType()
    {
        return this;
    }
    @Override
    public int getPlatformId()
    {
        return 6;
    }
    @Override
    public String getVersion()
    {
        return "15.0.1";
    }

    public MPlatformGP()
    {
        super();
        try {
            // The context comes from the IZTLibBase singleton. Catching Throwable lets
            // construction complete even when creating the manager fails.
            this.credentialManager = CredentialManager.create(IZTLibBase.getInstance().getContext());
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    //活动结果回调
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void shareInner(Activity activity, GAShareParams shareParams, int platform)
    {
        //do nothing. 平台不支持分享操作
    }
    @Override
    public void shareText(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareVideo(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }



    @Override
    public void shareWebPage(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareImage(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareAudio(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void shareApp(Activity activity, GAShareParams shareParams)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void doShare(Activity activity, GAShareParams shareParams, int actionType, MShareSDKCallback callback)
    {
        //do nothing. 平台不支持分享操作
    }

    @Override
    public void userInner(Object object)
    {
        //do nothing. 平台不支持获取用户信息
    }

    @Override
    public String getPlatformName()
    {
        return NAME;
    }

    @Override
    public void doLogin(Activity activity, MShareSDKCallback callback)
    {
        GiantSDKLog.getInstance().i(CLASSTAG, "MPlatformGP:doLogin()");

        // The static activity reference is overwritten by each login. The callback and both type
        // values are stored on the instance before loginInner starts the asynchronous request.
        MPlatformGP.mActivity = activity;
        this.setMarsCallback(callback);
        this.actionType = 10;
        this.mCallbackType = 1;
        this.loginInner(activity);
    }

    @Override
    public void loginInner(Activity activity) {
        GiantSDKLog.getInstance().i(CLASSTAG, "MPlatformGP:loginInner()");

        // The value read by getMarsPlatform for "MAppID" is passed unchanged as the server client
        // id of the Google option.
        String serverClientId = getMarsPlatform("MAppID");

        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption
                .Builder(serverClientId)
                .build();

        // The request carries this single option, so the only credential type asked for is the
        // Google ID token.
        GetCredentialRequest credentialRequest = new GetCredentialRequest
                .Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();

        // The callbacks run on this class's single-thread executor, not on the UI thread. Everything
        // they reach, including handleSignInResult, runs in the background.
        this.credentialManager.getCredentialAsync(activity, credentialRequest,
                new CancellationSignal(), SIGN_IN_EXECUTOR,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        Log.e(TAG, "CredentialManagerCallback: onResult");
                        handleSignInResult(result.getCredential());
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Log.e(TAG, "CredentialManagerCallback: onError");

                        // These defaults (-1 and empty strings) keep the catch branch and the
                        // tracking event below usable even if reading the exception itself throws.
                        int errorCode = -1 ;
                        String msg = "";
                        String errorClassname = "";
                        try {
                            errorClassname = e.getClass().getSimpleName();
                            msg = e.getLocalizedMessage();
                            errorCode = extractErrorCode(msg);
                            // Cancellation reports -1 with no detail. Any other failure reports -2
                            // with the bracketed code as a string. For example, a message "[16]
                            // ..." sends "16", and a message without the bracket prefix sends
                            // "-1".
                            if (e instanceof GetCredentialCancellationException)
                            {
                                sendErrorMsg(-1);
                            }
                            else
                            {
                                sendErrorMsg(-2, "" + errorCode);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            sendErrorMsg(-2, "" + errorCode);
                        }

                        // Runs for every error, whether or not the branch above threw. A
                        // cancellation with message "x" records
                        // "googlelog|GetCredentialCancellationException|x".
                        ZTBuriedPoint.clientBuriedPoint8001Now(0 , -1 , "googlelog|" + errorClassname + "|" + msg , "5");
                        Log.e(TAG, "Couldn't retrieve user's credentials: " + msg);
                    }
                });
    }

    // 从错误信息中提取错误码，格式为 [错误码]
    private int extractErrorCode(String errorMessage) {
        // A null message returns -1. The check needs the message to start with "[" and the first
        // "]" to sit after index 1, so the brackets are not empty. "[7] Failed" finds "]" at 2 and
        // parses "7" to 7. "[]x" fails the check and returns -1. "[abc] x" throws in parseInt; the
        // exception is swallowed and -1 is returned.
        if (errorMessage == null) {
            return -1;
        }
        try {
            // 提取方括号中的内容
            if (errorMessage.startsWith("[") && errorMessage.indexOf("]") > 1) {
                String codeStr = errorMessage.substring(1, errorMessage.indexOf("]"));
                return Integer.parseInt(codeStr);
            }
        } catch (Throwable e) {
        }
        return -1;
    }

    /**
     * Accepts only a CustomCredential whose type is the Google ID token type. createFrom sits
     * outside the try below, so an exception from it is not turned into an error message here.
     */
    private void handleSignInResult(Credential credential){

        GiantSDKLog.getInstance().i(CLASSTAG, "MPlatformGP:handleSignInResult()" + credential.getType());

        // Check if credential is of type Google ID
        if (credential instanceof CustomCredential &&
                credential.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL))
        {
            // Create Google ID Token
            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());

            try {
                // Both start empty, so a token whose payload cannot be split or parsed still
                // produces a success record, with empty openid and email.
                String openid = "";
                String email = "";
                try {
                    // Decode the JWT payload (without verification)
                    String[] parts = googleIdTokenCredential.getIdToken().split("\\.");
                    // A token that does not split into exactly three dot-separated segments keeps
                    // the empty defaults.
                    if (parts.length == 3) {
                        // JWT payload is the second part
                        String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE));
                        // Parse JSON payload
                        JSONObject claims = new JSONObject(payload);
                        // Extract the subject and email fields
                        openid = claims.optString("sub");
                        // optString yields an empty string when a claim is absent, so a payload
                        // without email still succeeds.
                        email = claims.optString("email");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Nickname and picture come from the credential object, while openid and email
                // come from the decoded token payload.
                JSONObject loginData = new JSONObject();
                loginData.put("openid", openid);
                loginData.put("token", googleIdTokenCredential.getIdToken());
                loginData.put("nickname", googleIdTokenCredential.getDisplayName());
                loginData.put("headimgurl", googleIdTokenCredential.getProfilePictureUri());
                loginData.put("email", email);
                loginData.put("os", "android");

                // The result looks like
                // {"openid":"...","token":"...","nickname":"...","headimgurl":"...","email":"...","os":"android"}.
                sendSuccessMsg(loginData.toString());

            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure while building the record reports -2 with a fixed message. The
                // tracking event carries the credential type.
                sendErrorMsg(-2, "get google id token error");

                ZTBuriedPoint.clientBuriedPoint8001Now(0 , -1 , "googlelog|" + credential.getType() , "5");
            }

        } else {
            Log.w(TAG, "Credential is not of type Google ID!");

            // Any credential other than a Google ID token custom credential is reported as error
            // -2.
            sendErrorMsg(-2, "Credential is not of type Google ID");;

            ZTBuriedPoint.clientBuriedPoint8001Now(0 , -1 , "googlelog|" + credential.getType() , "5");
        }
    }

    @Override
    public void logout()
    {

    }
}
