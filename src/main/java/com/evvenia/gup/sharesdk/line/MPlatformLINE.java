/*
 * Connects the shared MPlatform flow to LINE: login launches the LINE Login SDK activity, and
 * sharing either opens a LINE share link or sends an image to the LINE app. doLogin and doShare
 * first store the callback and set the static MPlatform.actionType (13 for login, 19 for share);
 * handleResult later uses that value together with the request code to decide how to read the
 * returned activity result. Share work runs on a background task, and image shares may download a
 * picture, write it to app storage and hand it to LINE through a FileProvider URI. Outcomes reach
 * the caller through sendSuccessMsg, sendErrorMsg and marsShareSendMessage.
 */
package com.evvenia.gup.sharesdk.line;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.AppUtils;
import com.quadania.mobileappsdk.utils.CloseUtils;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

public class MPlatformLINE extends MPlatform {

    private static final String CLASSTAG = "MPlatformLINE";

    /**
     * Request code for the LINE login activity; handleResult treats it as a login result only
     * while actionType is 13.
     */
    private static final int REQUEST_CODE = 110011;
    private static final String LOGTAG = "GiantSDKLine";
    /**
     * Public, mutable and static; getPlatformName returns whatever it currently holds.
     */
    public static String NAME = "MPlatformLINE";
    private static final String TAG         = "GiantSDKLine";
    /**
     * Request code used for text, web page and video shares. Image shares call startActivity
     * without a request code, so they never come back through handleResult with this value.
     */
    private static final int    SHARE_REQUEST_CODE = 220022;


    /**
     * Sets actionType to 13 before starting login so the later handleResult call is routed to
     * login handling; mCallbackType is set to 1 here and to 0 for shares.
     */
    @Override
    public void doLogin(final Activity activity ,MShareSDKCallback shareSDKCallback) {
        GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":doLogin()");
        this.setMarsCallback(shareSDKCallback);
        actionType = 13;
        mCallbackType = 1;
        loginInner(activity);
    }

    /**
     * No-op for this platform.
     */
    @Override
    public void userInner(Object result) {

    }

    /**
     * Sets actionType to 19 before sharing. An exception thrown while starting the share is only
     * logged, so the caller gets no callback in that case.
     */
    @Override
    public void doShare(final Activity activity, GAShareParams params,int type,MShareSDKCallback shareSDKCallback) {
        this.setMarsCallback(shareSDKCallback);
        actionType = 19;
        mCallbackType = 0;
        try {
            shareInner(activity,params,type);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":doShare exception " + e.getMessage());
        }
    }

    /**
     * Handle login and share unified processing result
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":handleResult() requestCode=" + requestCode
                + " resultCode=" + resultCode);
        // Both checks must match. For example, a result carrying 110011 that arrives after a share
        // has set actionType to 19 is only logged as unhandled, and no callback is sent. Any
        // exception during handling is reported as error -2.
        try {
            if (isLoginResult(requestCode)) {
                handleLoginResult(data);
            } else if (isShareResult(requestCode)) {
                handleShareResult();
            } else {
                GiantSDKLog.getInstance().w(LOGTAG, CLASSTAG + ":handleResult - unhandled requestCode: " + requestCode);
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().e(LOGTAG, CLASSTAG + ":handleResult exception", e);
            sendErrorMsg(-2);
        }
    }

    /**
     * Determine whether the current action is login result
     */
    private boolean isLoginResult(int requestCode) {
        return actionType == 13 && requestCode == REQUEST_CODE;
    }

    /**
     * Determine whether the current action is share result
     */
    private boolean isShareResult(int requestCode) {
        return actionType == 19 && requestCode == SHARE_REQUEST_CODE;
    }

    /**
     * Handle login result
     */
    private void handleLoginResult(Intent data) {
        try {
            // The SDK reads the result from the returned intent. SUCCESS and CANCEL have their own
            // handlers, and every other response code is treated as an error.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            switch (result.getResponseCode()) {
                case SUCCESS:
                    handleLoginSuccess(result);
                    break;
                case CANCEL:
                    handleLoginCancel(result);
                    break;
                default:
                    handleLoginError(result);
                    break;
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().e(LOGTAG, CLASSTAG + ":handleLoginResult exception", e);
            sendErrorMsg(-2);
        }
    }

    /**
     * Handle login success
     */
    private void handleLoginSuccess(LineLoginResult result) {
        try {
            GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":handleLoginSuccess");
            JSONObject jsonObject = new JSONObject();
            // Builds a JSON string of the form {"token": access token, "openid": LINE user id}.
            // The user id is available because loginInner requests the PROFILE scope. A missing
            // credential or profile throws here and is reported as -2.
            jsonObject.put("token", result.getLineCredential().getAccessToken().getTokenString());
            jsonObject.put("openid", result.getLineProfile().getUserId());
            sendSuccessMsg(jsonObject.toString());
        } catch (Exception e) {
            GiantSDKLog.getInstance().e(LOGTAG, CLASSTAG + ":handleLoginSuccess - unexpected exception", e);
            sendErrorMsg(-2);
        }
    }

    /**
     * Handle login cancel
     */
    private void handleLoginCancel(LineLoginResult result) {
        // The error detail is only written to the log; the caller always receives -1, whatever the
        // detail says.
        String errorDetail = "Unknown cancel error";
        if (result.getErrorData() != null) {
            errorDetail = result.getErrorData().toString();
        }
        GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":handleLoginCancel - " + errorDetail);
        // User cancelled operation - reported as a cancel error
        sendErrorMsg(-1);
    }

    /**
     * Handle unknown login result
     */
    private void handleLoginError(LineLoginResult result) {
        String errorDetail = "Unknown response";
        if (result.getErrorData() != null) {
            errorDetail = result.getErrorData().toString();
        }
        GiantSDKLog.getInstance().w(LOGTAG, CLASSTAG + ":handleLoginUnknownResult" +
                " - responseCode=" + result.getResponseCode() +
                ", error=" + errorDetail);
        // Records the failure as a tracking event "lineLog|<responseCode>|<detail>" and reports -2
        // with "<responseCode>|<detail>". For example, a result with no error data produces
        // "<responseCode>|Unknown response".
        ZTBuriedPoint.clientBuriedPoint8001Now(0,-1,"lineLog"+"|"+result.getResponseCode()+"|"+errorDetail,"10");
        // Other errors - report as errors
        sendErrorMsg(-2, result.getResponseCode()+"|"+errorDetail);
    }

    /**
     * Handle share result
     * Note: the LINE share result is always reported as success
     */

    private void handleShareResult() {
        GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":handleShareResult - LINE分享成功");

        // Neither resultCode nor data is examined, so returning from LINE by any route counts as a
        // share success (code 0 with 18). The failure paths in this class send 19.
        marsShareSendMessage(0, 18, "Line分享成功");
    }

    /**
     * Initiate login
     */
    @Override
    public void loginInner(Activity activity) {
        GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":loginInner()");
        // The channel id comes from the platform configuration key "MAppID". The result returns to
        // handleResult under REQUEST_CODE. If building or starting the intent fails, the error is
        // only logged and no callback is sent.
        String appid = getMarsPlatform("MAppID");

        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity, appid, new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            activity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":loginInner exception " + e.getMessage());
        }
}

    @Override
    public void shareInner(final Activity activity, final GAShareParams params ,final int type) {
        GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:shareInner()");
        // If LINE is not installed, shows a localized toast, reports -4 and returns without
        // starting the background task.
        if (AppUtils.isAppInstalled("jp.naver.line.android") == false) {
            Toast.makeText(activity, ResourceUtil.getStringIdForSDKLanguage(activity, "evvenia_shareplugin_string_share_notinstall_line"), Toast.LENGTH_SHORT).show();
            marsShareSendMessage(-4, 19, "Line分享失败");
            return;
        }

        try {
            // The share methods run on a ThreadUtils CPU pool thread and start activities from it.
            // An unsupported type reports -4 with the current actionType, which doShare has set to
            // 19.
            ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
                @Override
                public Void doInBackground() {
                    if (type == GAShareType.GAShareTypeText) {
                        shareText(activity, params);
                    } else if (type == GAShareType.GAShareTypeImage) {
                        shareImage(activity, params);
                    } else if (type == GAShareType.GAShareTypeWebPage) {
                        shareWebPage(activity, params);
                    } else if (type == GAShareType.GAShareTypeVideo) {
                        shareVideo(activity, params);
                    } else {
                        // The channel does not support this share type
                        marsShareSendMessage(-4, MPlatform.actionType, "渠道不支持此类型分享");
                        GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":shareInner -- no support share this type");
                    }
                    return null;
                }

                @Override
                public void onSuccess(Void unused) {
                    // The task cancels itself once doInBackground has returned.
                    cancel();
                    GiantSDKLog.getInstance().i(LOGTAG, CLASSTAG + ":shareInner -- success");
                }
            });
        } catch (Throwable e) {
            Log.d("giant", "shareInner exception " + e.getMessage());
        }
    }

    private void shareVideo(Activity activity,final GAShareParams params){
        try {
            // A null video URL sends no callback at all. Any URL that begins with "http",
            // including https, is shared as link text; any other scheme reports -4.
            if (params.getVideoUrl() != null) {
                if (params.getVideoUrl().startsWith("http") || params.getVideoUrl().startsWith("https")) {
                    Uri uri = Uri.parse("https://line.me/R/share?text=" + URLEncoder.encode(params.getVideoUrl(), "UTF-8"));
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), SHARE_REQUEST_CODE);
                } else {
                    marsShareSendMessage(-4, MPlatform.actionType, "渠道不支持此类型分享");
                }
            }
        } catch (Throwable e) {
            Log.d("giant", "exception " + e.getMessage());
        }
    }

    private void shareWebPage(Activity activity,final GAShareParams params){
        try
        {
            // Only the target URL is shared. A null target URL makes URLEncoder throw; that is
            // caught and logged, and no callback is sent.
            Uri uri = Uri.parse("https://line.me/R/share?text=" + URLEncoder.encode(params.getTargetUrl(), "UTF-8"));
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), SHARE_REQUEST_CODE);
        } catch (Throwable e) {
            Log.d("giant", "shareText exception " + e.getMessage());
        }
    }

    private void shareImage(final Activity activity, final GAShareParams params) {
        // Explicit ACTION_SEND to the LINE package with an image MIME type, carrying the params
        // text as the caption.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("jp.naver.line.android");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, params.getText());

        try {
            File file = null;
            // Media type 2 shares the given file and type 3 downloads and saves the image. For any
            // other type, or a failed download, file stays null and the share is reported failed.
            if (params.getObjMediaType() == 2) {
                file = params.getFile();
            } else if (params.getObjMediaType() == 3) {
                Bitmap bitmap = decodeUrl(params.getNetImgUrl());
                // The file sits in the app's external files directory "shareData", and its name
                // includes the current milliseconds so repeated shares don't overwrite each other.
                File pngFile = new File(activity.getExternalFilesDir("shareData"), "/convertline" + System.currentTimeMillis() + ".png");
                // A failed directory creation is only logged. The write that follows then fails,
                // file stays null and the share is reported as failed.
                if (!pngFile.getParentFile().exists() && !pngFile.getParentFile().mkdirs()) {
                    Log.e("GiantSDKLine", "android ins create dirs fail");
                }
                if (bitmap != null) {
                    file = saveBitmapToExternal(bitmap, pngFile);
                }
            }

            if (file == null) {
                marsShareSendMessage(-4, 19, "Line分享失败");
                return;
            }
            // The authority is the app package name plus ".giantfileProvider". FileProvider needs
            // a provider with this authority declared in the manifest whose paths cover the file.
            // The read-grant flag lets LINE open the content URI.
            Uri documentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".giantfileProvider", file);
            intent.putExtra(Intent.EXTRA_STREAM, documentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception ignored) {
            // Any failure in this block, for example no activity able to take the intent or a file
            // that FileProvider rejects, opens the LINE store listing instead. No share callback
            // is sent on this path.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
        }
    }

    private void shareText(Activity activity,final GAShareParams params){
        try
        {
            // Same link-based flow as shareWebPage, but with the plain text as the shared content;
            // a null text is caught and logged.
            Uri uri = Uri.parse("https://line.me/R/share?text=" + URLEncoder.encode(params.getText(), "UTF-8"));
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), SHARE_REQUEST_CODE);
        } catch (Throwable e) {
            Log.d("giant", "shareText exception " + e.getMessage());
        }
    }

    /**
     * Returns null for an empty URL, on any exception, or when available() reports 51200 bytes (2
     * * 25 * 1024) or more. available() gives only the bytes readable without blocking, not the
     * full image size. The stream is closed in the finally block after decoding.
     */
    public Bitmap decodeUrl(String imageUrl) {
        GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:decodeUrl()");
        if (TextUtils.isEmpty(imageUrl)) {
            GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:decodeUrl -- imageUrl is null");
            return null;
        }
        InputStream is = null;
        try {
            is = new URL(imageUrl).openStream();
            //50K
            if (is.available() < 2 * 25 * 1024) {
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:decodeUrl exception " + e.getMessage());
        } finally {
            CloseUtils.closeIO(is);
        }
        return null;
    }

    /**
     * Returns null for a null or recycled bitmap. Otherwise it compresses the bitmap to JPEG at
     * quality 100 into memory, writes the whole buffer to mPicFile and returns that file; an I/O
     * error returns null. Both streams are closed in finally, even after the successful return.
     */
    public static File saveBitmapToExternal(Bitmap bitmap,File mPicFile) {
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        FileOutputStream afop = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            afop = new FileOutputStream(mPicFile);
            baos.writeTo(afop);
            return mPicFile;
        } catch (FileNotFoundException e) {
            GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:saveBitmapToExternal FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:saveBitmapToExternal IOException " + e.getMessage());
        } finally {
            if (null != baos) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:saveBitmapToExternal finally IOException-1 " + e.getMessage());
                }
            }
            if (null != afop) {
                try {
                    afop.flush();
                    afop.close();
                } catch (IOException e) {
                    GiantSDKLog.getInstance().i(LOGTAG, "MPlatformLINE:saveBitmapToExternal finally IOException-2 " + e.getMessage());
                }
            }
        }
        return null;
    }
    /**
     * No-op; LINE holds no session state here.
     */
    @Override
    public void logout() {

    }


    @Override
    public String getVersion() {
        // Always null for this platform.
        return null;
    }


    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getPlatformId() {
        // Fixed numeric id that identifies LINE among the MPlatform implementations.
        return 8;
    }

    @Override
    public MPlatform getPlatformType() {
        // Returns this instance itself.
        return this;
    }
}
