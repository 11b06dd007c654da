/*
 * Turns the answer from the screen-capture consent screen into a MediaProjection and reports the
 * outcome through CallUnityHelper under ScreenCaptureResult. Activity code calls the public
 * onActivityResult, which uses the current Unity activity as its context, while
 * ScreenCaptureService passes itself. A single lazily created instance holds at most one
 * projection, which release stops.
 */
package com.ralvidor.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Holds the screen-capture grant: the user's answer to the consent screen becomes the
 * MediaProjection recording reads from, and the game hears "1" (granted) or "0" under
 * ScreenCaptureResult.
 */
public class ScreenRecordWrapper {
    private static ScreenRecordWrapper instance;
    private MediaProjection projection;

    public static ScreenRecordWrapper getInstance() {
        if (instance == null) {
            instance = new ScreenRecordWrapper();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
    }

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        boolean granted = false;
        if (resultCode == Activity.RESULT_OK && data != null && context != null) {
            // The earlier projection is stopped before a new one replaces it, even if the new
            // request then fails.
            release();
            try {
                MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                projection = manager.getMediaProjection(resultCode, data);
                granted = projection != null;
            } catch (Exception e) {
                LogHelper.logE("ScreenRecordWrapper request " + requestCode + " : " + e);
            }
        }
        // Reports "0" when the result is not OK, when data or context is null, or when creating
        // the projection threw or returned null.
        CallUnityHelper.getInstance().CallBack("ScreenCaptureResult", granted ? "1" : "0");
    }

    public void release() {
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
