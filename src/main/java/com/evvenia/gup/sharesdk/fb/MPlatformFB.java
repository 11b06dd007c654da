/*
 * Facebook login and sharing for the share SDK, built on the Facebook Android SDK. doLogin and
 * doShare store the caller's callback, set actionType (11 for login, 12 for share) and
 * mCallbackType, then run loginInner or shareInner; each of those initializes the SDK and creates
 * a new CallbackManager, and handleResult feeds activity results into it so the registered
 * Facebook callbacks fire. Login reports a JSON string of token, user id and profile fields
 * through sendSuccessMsg, or cancel and error codes; shares report 0, -1 or -4 through
 * marsShareSendMessage. The share methods use the ShareDialog that shareInner creates, so they
 * depend on shareInner running first.
 */
package com.evvenia.gup.sharesdk.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookServiceException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.AppUtils;
import com.quadania.mobileappsdk.utils.CloseUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class MPlatformFB extends MPlatform implements BaseShareHandler {

    private static final String TAG = "GiantSDKFB";
    private static final String CLASSTAG = "MPlatformFB";
    public static int LOGIN_CODE = 101010;
    /**
     * Equal to the simple class name, and returned by getPlatformName.
     */
    public static String NAME = "MPlatformFB";

    //引用用到的类
    CallbackManager callbackManager;
    /**
     * Created by shareInner and used by every share method; null until the first share.
     */
    ShareDialog shareDialog;

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        try {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult()");
            // actionType is 11 after doLogin and 12 after doShare; with any other value the result
            // is dropped. If neither has run, callbackManager is null and the resulting exception
            // is only logged.
            if (actionType == 11) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else if (actionType == 12) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult exception " + e.getMessage());
        }
    }

    @Override
    public int getPlatformId() {
        // Fixed id, used by MPlatformReflect.sortList to break sort-id ties.
        return 7;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String getVersion() {
        return "15.0.1";
    }

    @Override
    public MPlatform getPlatformType() {
        return this;
    }

    @Override
    public void doLogin(Activity activity, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doLogin()");
        // The callback is stored before the login starts so the Facebook callbacks below can
        // report to it.
        super.setMarsCallback(callback);
        actionType = 11;
        // mCallbackType is 1 for login and 0 for share; both fields come from MPlatform.
        mCallbackType = 1;
        loginInner(activity);
    }

    @Override
    public void loginInner(Activity activity) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner()");
        getMarsPlatform("MAppID");
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // A new manager on every login replaces the one from any earlier login or share, so only
        // the most recent action's callback receives results.
        callbackManager = CallbackManager.Factory.create();
        boolean bLogined = false;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            bLogined = true;
        }
        // 已登录时先登出，再重新走登录流程
        if (bLogined) {
            LoginManager.getInstance().logOut();
        }
        // The login screen is launched before the callback is registered; its result arrives later
        // via handleResult, after registerCallback below has run.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {
                //登录成功
                try {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner success");
                    // Holds token, user id and platform; final because the profile callback below
                    // adds to it and then reports it.
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", result.getAccessToken().getToken());
                    jsonObject.put("openid", result.getAccessToken().getUserId());
                    jsonObject.put("os", "android");
                    try {
                        // Success is reported only once the profile request completes, or
                        // immediately with the basic fields if building or starting the request
                        // throws.
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        try {
                                            jsonObject.put("nickname", object.optString("name"));
                                            jsonObject.put("email", object.optString("email"));
                                            // If picture or data is missing, or object is null,
                                            // the exception is swallowed and the fields already
                                            // added stay, e.g. name and email present but no
                                            // headimgurl; success is still sent.
                                            jsonObject.put("headimgurl", object.getJSONObject("picture").getJSONObject("data").optString("url"));
                                        } catch (Throwable tw) {
                                            tw.printStackTrace();
                                        }
                                        // Runs when the profile request returns, so success
                                        // reaches the caller asynchronously.
                                        sendSuccessMsg(jsonObject.toString());
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Requests picture, name and email, the fields read in onCompleted above.
                        parameters.putString("fields", "picture, name, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } catch (Throwable tw) {
                        tw.printStackTrace();
                        sendSuccessMsg(jsonObject.toString());
                    }
                } catch (Exception e) {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner success exception " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                //登录取消
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner onCancel");
                sendCancelMsg();
            }

            @Override
            public void onError(FacebookException error) {
                //登录错误
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner onError " + error.getMessage());
                // A null or empty message becomes empty, and anything past 150 characters is cut
                // for the analytics event.
                String msg = TextUtils.isEmpty(error.getMessage()) ? "" : error.getMessage();
                try {
                    if (msg.length() > 150) {
                        msg = msg.substring(0, 150);
                    }
                } catch (Throwable tw) {
                    tw.printStackTrace();
                }
                try {
                    // Every branch reports code -2; only the message differs. A service error
                    // reports its numeric error code as text, e.g. an error code of 190 becomes
                    // "190", and replaces msg with code|subcode|type|message, which is not
                    // truncated.
                    if (error instanceof FacebookAuthorizationException) {
                        sendErrorMsg(-2, "auth_error");
                    } else if (error instanceof FacebookServiceException) {
                        FacebookServiceException facebookServiceException = (FacebookServiceException) error;
                        String errorMsg = "" + facebookServiceException.getRequestError().getErrorCode();
                        msg = facebookServiceException.getRequestError().getErrorCode() + "|"
                                + facebookServiceException.getRequestError().getSubErrorCode() + "|"
                                + facebookServiceException.getRequestError().getErrorType() + "|"
                                + facebookServiceException.getRequestError().getErrorMessage();
                        sendErrorMsg(-2, errorMsg);
                    } else {
                        sendErrorMsg(-2, "unknown_error");
                    }
                    // Sends the analytics event with the prefixed message after the callback has
                    // been notified.
                    ZTBuriedPoint.clientBuriedPoint8001Now(0, -1, "fblog|" + msg, "6");
                } catch (Throwable tw) {
                    tw.printStackTrace();
                    ZTBuriedPoint.clientBuriedPoint8001Now(0, -1, "fblog|" + tw.getLocalizedMessage(), "6");
                    // If building the error report throws, the event carries the exception text
                    // and the callback gets -2 with no message.
                    sendErrorMsg(-2);
                }

            }
        });
    }

    @Override
    public void logout() {
    }

    @Override
    public void userInner(final Object data) {

    }

    @Override
    public void doShare(Activity activity, GAShareParams shareParams, int type, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare()");
        super.setMarsCallback(callback);
        actionType = 12;
        // Set before shareInner so handleResult forwards the share dialog's result.
        mCallbackType = 0;
        shareInner(activity, shareParams, type);

    }

    @Override
    public void shareInner(final Activity activity, final GAShareParams shareParams, final int type) {
        //fb 分享需要手动判断是否安装facebook
        boolean isInstallApp = AppUtils.isAppInstalled("com.facebook.katana");
        // Without the Facebook app the user sees a toast and -4 is reported before the SDK is
        // touched.
        if (!isInstallApp) {
            Toast.makeText(activity, ResourceUtil.getStringIdForSDKLanguage(activity, "evvenia_shareplugin_string_share_notinstall_facebook"), Toast.LENGTH_SHORT).show();
            marsShareSendMessage(-4, 12, "FaceBook分享失败");
            return;
        }

        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner()");
        getMarsPlatform("MAppID");
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // The dialog is bound to this activity and registered on the fresh manager before any
        // content is shown, so its outcome reaches the callbacks below.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner onSuccess");
                marsShareSendMessage(0, 12, "FaceBook分享成功");
            }

            @Override
            public void onCancel() {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner onCancel");
                marsShareSendMessage(-1, 12, "FaceBook分享取消");
            }

            @Override
            public void onError(FacebookException e) {
                try {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner onError" + e.toString());
                    e.printStackTrace();
                } catch (Throwable tw) {

                }
                // Any Facebook error is reported as -4; the exception is only logged.
                marsShareSendMessage(-4, 12, "FaceBook分享失败");
            }
        });

        //不能在主线程中请求HTTP请求
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {

                // Text, image, web page and video are dispatched; other types, including audio and
                // app, report -4 with actionType, which is 12 after doShare.
                if (type == GAShareType.GAShareTypeText) {
                    shareText(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeImage) {
                    shareImage(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeWebPage) {
                    shareWebPage(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeVideo) {
                    shareVideo(activity, shareParams);
                } else {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner -- not support share this type");
                    marsShareSendMessage(-4, actionType, "渠道不支持此类型分享");
                }

                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().d("ok");
            }
        });
    }


    @Override
    public void shareText(Activity activity, final GAShareParams shareParams) {
        //不能在主线程中请求HTTP请求
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText()");
        // Both title and targetUrl must be set even though the title is not sent.
        if (TextUtils.isEmpty(shareParams.getTitle()) || TextUtils.isEmpty(shareParams.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText -- Title or targetUrl is null");
            marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
            return;
        }

        // Text is posted as a link share of targetUrl with the text as its quote.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Reached only when link content can be shown; otherwise no result is reported.
            shareDialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareParams.getTargetUrl()))
                    .setQuote(shareParams.getText())
                    .build());
        }

    }

    @Override
    public void shareImage(Activity activity, final GAShareParams shareParams) {
        //不能在主线程中请求HTTP请求
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText()");
        // Same title and targetUrl check as shareText, though neither value goes into the photo.
        if (TextUtils.isEmpty(shareParams.getTitle()) || TextUtils.isEmpty(shareParams.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareImage -- Title or targetUrl is null");
            marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
            return;
        }

        Bitmap shareBitmap = null;

        SharePhoto.Builder build = new SharePhoto.Builder();

        // 2: 本地文件图片, 3: 网络图片
        if (shareParams.getObjMediaType() == 2) {
            Log.e(TAG, "shareImage: " + shareParams.getFile().getPath());
            // The local file path is passed to the photo as a file Uri.
            build.setImageUrl(Uri.fromFile(new File(shareParams.getFile().getPath())));
        } else if (shareParams.getObjMediaType() == 3) {
            // The network image is downloaded in decodeUrl, which yields null for empty URLs,
            // failures and streams with 50 KB or more readable at once.
            shareBitmap = decodeUrl(shareParams.getNetImgUrl());
            // Cache file name is convertFB plus the current time in milliseconds plus .png, so
            // repeated shares write separate files.
            String cachePath = activity.getExternalCacheDir().getPath() + "/convertFB" + System.currentTimeMillis() + ".png";
            // The bitmap is attached only if saving that copy succeeds, and it is the bitmap, not
            // the saved file, that the photo carries. With another media type or a failed download
            // the photo is built with no image.
            if (shareBitmap != null && ImageUtils.save(shareBitmap, cachePath, Bitmap.CompressFormat.PNG)) {
                build.setBitmap(shareBitmap);
            }
        }


        SharePhoto photo = build.build();
        // When photo content cannot be shown, no dialog appears and the share is reported failed.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        } else {
            marsShareSendMessage(-4, 12, "FaceBook分享失败");
        }
    }


    @Override
    public void shareWebPage(Activity activity, final GAShareParams shareParams) {
        //不能在主线程中请求HTTP请求
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareWebPage()");
        if (TextUtils.isEmpty(shareParams.getTitle()) || TextUtils.isEmpty(shareParams.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareWebPage -- Title or targetUrl is null");
            marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
            return;
        }

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Only the URL is shared; the title is checked above but not sent.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareParams.getTargetUrl()))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    @Override
    public void shareVideo(Activity activity, final GAShareParams shareParams) {
        //不能在主线程中请求HTTP请求
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo()");
        // Only videoUrl is required here; title and targetUrl are not checked.
        if (TextUtils.isEmpty(shareParams.getVideoUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo -- videoUrl is null");
            marsShareSendMessage(-4, actionType, "videoUrl不能为空");
            return;
        }

        // getVideoUrl() is treated as a local file path. Any failure here is reported as a failed
        // share.
        try {
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideoContent videoContent = new ShareVideoContent.Builder()
                        .setVideo(new ShareVideo.Builder().setLocalUrl(Uri.fromFile(new File(shareParams.getVideoUrl()))).build())
                        .build();
                shareDialog.show(videoContent);
            }
        } catch (Throwable tw) {
            marsShareSendMessage(-4, 12, "FaceBook分享失败");
        }
    }

    @Override
    public void shareAudio(Activity activity, final GAShareParams shareParams) {

        //fb分享暂无此渠道类型
    }

    @Override
    public void shareApp(Activity activity, GAShareParams shareParams) {
        //fb分享暂无此渠道类型
    }

    /**
     * Returns null for an empty URL, for a stream with 50 KB or more readable at once, or on any
     * exception; otherwise whatever BitmapFactory decodes, which is null for data it cannot read.
     */
    public Bitmap decodeUrl(String strUrl) {
        Bitmap bitmap = null;
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl()");
        if (TextUtils.isEmpty(strUrl)) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl -- imageUrl is null");
            return null;
        }

        InputStream ins = null;
        try {
            URL url = new URL(strUrl);
            ins = url.openStream();
            // 可读字节数达到 50KB 时不解码
            if (ins.available() >= 50 * 1024) {
                return null;
            }
            bitmap = BitmapFactory.decodeStream(ins);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl exception " + e.getMessage());
        } finally {
            // Closes the stream on every path, including the early return above; ins is still null
            // if opening failed.
            CloseUtils.closeIO(ins);
        }
        return bitmap;
    }

}
