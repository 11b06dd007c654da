/*
 * Static helpers for the screenshot and feedback flow: a folder in the app's external cache for
 * saved screenshots, a multipart feedback upload, and a GET request to the exception endpoint on
 * the configured SDK API host. Both requests go through ZTHttpService and report only to the
 * caller's ZTDefaultAsynCallback.
 */
package com.evvenia.gup.sharesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ImageUtils;

import java.io.File;

public final class NetHelper {

    /**
     * 1 MiB, 1,048,576 bytes; feedback images larger than this are recompressed with it as the
     * byte limit.
     */
    private static final long IMAGE_MAX = 1024 * 1024;
    public static final String FEEDBACKDIR = "shotdir";

    /**
     * 反馈
     */
    public static void feedback(String content, File photos, String type, ZTDefaultAsynCallback callback) {
        // photos must be non-null. A larger file is decoded, recompressed and written back as JPEG
        // over the same file before upload, all on the calling thread.
        if (photos.length() > IMAGE_MAX) {
            Bitmap bitmap = ImageUtils.getBitmap(photos);
            bitmap = ImageUtils.compressByQuality(bitmap, IMAGE_MAX, true);
            ImageUtils.save(bitmap, photos, Bitmap.CompressFormat.JPEG, true);
        }

        ZTHttpService
                .postForm()
                .url("https://apis.sdk.example/sdk-plugins/api/feedback")
                .addParams("game_id", IZTLibBase.getUserInfo().get("game_id") == null ? "" : IZTLibBase.getUserInfo().get("game_id"))
                .addParams("channel_id", "" + IZTLibBase.getInstance().getPlatform())
                .addParams("feedback_type", type)
                .addParams("content", content)
                .addParams("openid", TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid")) ? "" : IZTLibBase.getUserInfo().get("accid"))
                .addParams("imei", ZTDeviceInfo.getInstance().getDeviceId())
                .addFile("file", photos)
                .enqueue(callback);
    }

    /**
     * 保存到本地
     */
    public static String getSaveDirectory(Context pContext) {
        // Returns the shotdir folder inside the external cache, creating it if needed; null if it
        // cannot be created or the external cache dir is unavailable, since any Throwable is
        // caught.
        try {
            String dirpath = pContext.getExternalCacheDir().getPath() + "/" + FEEDBACKDIR;
            File dir = new File(dirpath);
            if (!dir.exists()) {
                boolean isCreated = dir.mkdirs();
                if (!isCreated) {
                    return null;
                }
            }
            return dirpath;
        } catch (final Throwable throwable) {
            GiantSDKLog.getInstance().d("FeedBackDialog", "RecordService -- getSaveDirectory: exception " + throwable.getMessage());
        }
        return null;
    }

    /**
     * Sends exceptionsType and platform as query parameters to the exception path under
     * CONFIG_SDK_APIS_URL; the response goes only to callback.
     */
    public static void getDevicesShotFileDir(String exceptionsType, String platform, ZTDefaultAsynCallback callback) {
        ZTHttpService
                .get()
                .url(ZTConsts.Config.CONFIG_SDK_APIS_URL + "/sdk-plugins/api/exception")
                .addParams("exceptions_type", exceptionsType)
                .addParams("platform", platform)
                .enqueue(callback);
    }
}
