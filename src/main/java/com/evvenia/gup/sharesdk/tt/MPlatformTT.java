/*
 * Implements X sign-in and sharing for the share SDK's platform layer. Login builds an OAuth 2.0
 * authorization-code request with PKCE from manifest metadata and stores clientId, redirectUri,
 * state and codeVerifier in static fields. It then opens the authorize page in whatever app
 * handles the view intent. GiantXCallbackActivity later reads those same fields to validate the
 * redirect and report the code, so a new login replaces any pending one. Sharing runs as a
 * background task that picks text or image handling by share type and sends an ACTION_SEND intent,
 * with failures reported through the MPlatform message methods.
 */
package com.evvenia.gup.sharesdk.tt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ManifestMetaData;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.CloseUtils;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

public class MPlatformTT extends MPlatform {
    public static String NAME = "MPlatformTT";
    private static final String TAG = "GiantSDKTT";
    private static final String CLASSTAG = "MPlatformTT";

    public static final String EVVENIA_TT_CLIENTID="evvenia_tt_clientid";
    public static final String EVVENIA_TT_REDIRECT_URI="evvenia_tt_redirect_uri";

    /**
     * Both are re-read from manifest metadata on each login; redirectUri is also the prefix
     * GiantXCallbackActivity requires of an incoming redirect.
     */
    public static String clientId = "";
    public static String redirectUri = "";
    /**
     * Space-separated scopes, sent unchanged as the scope query parameter.
     */
    public static final String scope = "tweet.read users.read offline.access";
    /** This sign-in's state, which the redirect must carry back, and its PKCE code verifier. */
    public static String state = "";
    public static String codeVerifier = "";

    /**
     * The callback and both type fields are set before loginInner, because loginInner can report
     * an error before it returns.
     */
    @Override
    public void doLogin(Activity activity, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG,"MPlatformTT:doLogin()");
        setMarsCallback(callback);
        mCallbackType = 1;
        actionType = 14;
        loginInner(activity);
    }

    /**
     * Same order as doLogin. actionType is the value that shareInner and shareImage pass to
     * marsShareSendMessage on failure. An exception thrown while starting the task is only logged,
     * so no result message follows it.
     */
    @Override
    public void doShare(Activity activity, GAShareParams shareParams, int type, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG,"MPlatformTT:doShare()");
        setMarsCallback(callback);
        mCallbackType = 0;
        actionType = 20;
        try{
            shareInner(activity, shareParams, type);
        }catch (Exception e){
            GiantSDKLog.getInstance().i(TAG,"MPlatformTT:doShare exception "+e.getMessage());
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void userInner(Object obj) {

    }

    @Override
    public void handleResult(int requestcode, int resultcode, Intent data) {
        GiantSDKLog.getInstance().i(TAG,"MPlatformTT:handleResult()");
    }

    @Override
    public void loginInner(Activity activity) {
        GiantSDKLog.getInstance().i(TAG,"MPlatformTT:loginInner()");
        try{
            // Fails early with -2 when the activity is null, finishing or destroyed, since the
            // authorize page is launched from this activity.
            if (!isActivityValidForStart(activity)) {
                sendErrorMsg(-2, "activity unavailable");
                return;
            }
            clientId = ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext().getApplicationContext(), EVVENIA_TT_CLIENTID);
            redirectUri = ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext().getApplicationContext(), EVVENIA_TT_REDIRECT_URI);
            // An empty client id or redirect URI stops the flow with error -2 before any state or
            // verifier is generated.
            if (TextUtils.isEmpty(clientId)) {
                GiantSDKLog.getInstance().i(TAG,"MPlatformTT:loginInner clientId empty");
                sendErrorMsg(-2, "Twitter client_id is empty");
                return;
            }
            if (TextUtils.isEmpty(redirectUri)) {
                GiantSDKLog.getInstance().i(TAG,"MPlatformTT:loginInner redirectUri empty");
                sendErrorMsg(-2, "Twitter redirect_uri is empty");
                return;
            }

            // A fresh random state for each attempt; the callback accepts a redirect only when it
            // carries this exact value.
            state = UUID.randomUUID().toString();
            // Two UUID strings give a 72-character verifier (36 + 36), inside the 43 to 128
            // characters PKCE allows, made only of hex digits and hyphens, which are valid
            // verifier characters.
            codeVerifier = UUID.randomUUID().toString() + UUID.randomUUID();
            // S256 challenge: the SHA-256 of the verifier's ASCII bytes, base64url-encoded without
            // padding or line breaks, so the 32-byte digest becomes 43 characters.
            String challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes("US-ASCII")),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            Uri uri = Uri.parse("https://x.com/i/oauth2/authorize").buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("redirect_uri", redirectUri)
                    .appendQueryParameter("scope", scope)
                    .appendQueryParameter("state", state)
                    .appendQueryParameter("code_challenge", challenge)
                    .appendQueryParameter("code_challenge_method", "S256")
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the opened page off the back stack once the user leaves it; the
            // result arrives as a redirect handled by GiantXCallbackActivity, not through
            // handleResult.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Checking resolution first turns a device with no browser into error -2 before
            // startActivity is tried.
            if (!canResolveViewIntent(activity, intent)) {
                GiantSDKLog.getInstance().i(TAG,"MPlatformTT:loginInner no app to handle authorize url");
                sendErrorMsg(-2, "no app to open authorize page");
                return;
            }
            activity.startActivity(intent);
        }catch (Throwable e){
            GiantSDKLog.getInstance().i(TAG,"MPlatformTT:loginInner exception "+e.getMessage());
            sendErrorMsg(-2, e.getMessage()!=null?e.getMessage():"start authorize failed");
        }
    }

    private static boolean isActivityValidForStart(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    /**
     * A null PackageManager counts as unresolvable; API 33 and up use the ResolveInfoFlags
     * overload, older levels the int-flag form.
     */
    private static boolean canResolveViewIntent(Activity activity, Intent intent) {
        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(0)) != null;
        }
        return pm.resolveActivity(intent, 0) != null;
    }

    @Override
    public void shareInner(Activity activity, GAShareParams shareParams, int type) {
        GiantSDKLog.getInstance().i(TAG,"MPlatformTT:shareInner()");
        // The work runs on ThreadUtils' CPU pool. doInBackground always returns null and onSuccess
        // only logs and cancels the task, so each share method reports its own outcome.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                if (type == GAShareType.GAShareTypeText) {
                    shareText(activity, shareParams);
                }else if(type == GAShareType.GAShareTypeImage){
                    shareImage(activity, shareParams);
                }else if(type == GAShareType.GAShareTypeWebPage){
                    shareWebPage(activity, shareParams);
                }else if(type == GAShareType.GAShareTypeVideo){
                    shareVideo(activity, shareParams);
                }else {
                    // Types other than text, image, web page and video get result code -4 with the
                    // current actionType.
                    MPlatform.marsShareSendMessage(-4,MPlatform.actionType,"渠道不支持此类型分享");
                    GiantSDKLog.getInstance().i(TAG,"MPlatformTT:shareInner -- no support share this type");
                }
                return null;
            }

            @Override
            public void onSuccess(String result) {
                GiantSDKLog.getInstance().i(TAG,"MPlatformTT:shareImage -- onSuccess");
                cancel();
            }
        });
    }

    /**
     * Resolves the image to a File, wraps it in a FileProvider content URI and sends it straight
     * to the X composer activity. The authority must match a FileProvider declared for this
     * package with the giantfileProvider suffix, or getUriForFile throws. Any Throwable, including
     * a missing X app, ends in a -4 share message.
     */
    private void shareImage(Activity activity, GAShareParams shareParams) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            File file = null;
            // media type 2: local image file, 3: network image url
            if (shareParams.getObjMediaType() == 2){
                file = shareParams.getFile();
            }else if (shareParams.getObjMediaType() == 3){
                String imgUrl = shareParams.getNetImgUrl();
                // A network image is downloaded, then written to a file named convertins followed
                // by the current milliseconds and .png, under the app's external shareData
                // directory; a failed mkdirs is only logged.
                Bitmap bitmap = decodeUrl(imgUrl);
                File shareFile = new File(activity.getExternalFilesDir("shareData"), "/convertins" + System.currentTimeMillis() +".png");
                if (!shareFile.getParentFile().exists() && !shareFile.getParentFile().mkdirs()) {
                    Log.e(TAG, "android ins create dirs fail");
                }
                if (bitmap != null) {
                    file = saveBitmapToExternal(bitmap, shareFile);
                }
            }
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".giantfileProvider",
                    file
            );
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Pins the intent to the X app and its composer activity, so no chooser appears.
            intent.setPackage("com.twitter.android");
            intent.setClassName("com.twitter.android", "com.twitter.composer.ComposerActivity");
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "Twitter分享失败");
        }
    }

    private void shareWebPage(Activity activity, GAShareParams shareParams) {
    }

    private void shareVideo(Activity activity, GAShareParams shareParams) {

    }

    /**
     * Tries the installed X app first and falls back to the web tweet page when starting it
     * throws.
     */
    private void shareText(Activity activity, GAShareParams shareParams) {
        String message = shareParams.getText();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setPackage("com.twitter.android");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // X 客户端不存在，使用网页版
            String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(message);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
            activity.startActivity(intent);
        }
    }

    @Override
    public int getPlatformId() {
        return 10;
    }

    @Override
    public MPlatform getPlatformType() {
        return this;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String getVersion() {
        return null;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes the whole buffer to the
     * given file. Returns the file on success, and null for a null or recycled bitmap or on a file
     * or IO error. Both streams are flushed and closed in finally on every path.
     */
    public static File saveBitmapToExternal(Bitmap bitmap, File file) {
        ByteArrayOutputStream bOStream = null;
        FileOutputStream fileOutStream = null;
        if (bitmap == null || bitmap.isRecycled()){
            return null;
        }
        try {
            bOStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOStream);
            fileOutStream = new FileOutputStream(file);
            bOStream.writeTo(fileOutStream);
            return file;
        } catch (FileNotFoundException e) {
            GiantSDKLog.getInstance().i(TAG, "MPlatformTT:saveBitmapToExternal FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            GiantSDKLog.getInstance().i(TAG, "MPlatformTT:saveBitmapToExternal IOException " + e.getMessage());
        } finally {
            if (bOStream != null) {
                try {
                    bOStream.flush();
                    bOStream.close();
                } catch (IOException e) {
                    GiantSDKLog.getInstance().i(TAG, "MPlatformTT:saveBitmapToExternal finally IOException-1 " + e.getMessage());
                }
            }
            if (fileOutStream != null) {
                try {
                    fileOutStream.flush();
                    fileOutStream.close();
                } catch (IOException e) {
                    GiantSDKLog.getInstance().i(TAG, "MPlatformTT:saveBitmapToExternal finally IOException-2 " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty URL, for a stream reporting at least 50*1024 = 51200 bytes
     * available, or on an IOException; otherwise it returns whatever BitmapFactory decodes. The
     * stream is closed in finally in every case.
     */
    public Bitmap decodeUrl(String imageUrl) {
        GiantSDKLog.getInstance().i(TAG,"MPlatformTT:decodeUrl() -- decodeUrl");
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(imageUrl)) {
            GiantSDKLog.getInstance().i(TAG,"MPlatformTT:decodeUrl() -- imageUrl null");
            return null;
        }
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            inputStream = url.openStream();
            if (inputStream.available() >= 50*1024) {//判断图片长度，大于50k认为为大文件，过滤
                return null;
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException ex) {
            GiantSDKLog.getInstance().i(TAG,"MPlatformTT:decodeUrl exception "+ex.getMessage());
        }finally {
            CloseUtils.closeIO(inputStream);
        }
        return bitmap;
    }

}
