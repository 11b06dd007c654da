package com.je.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.je.config.GameConstants;
import com.je.natives.LogHelper;

/**
 * The splash video before the game: res/raw/splash, over the whole window. When it ends, or
 * fails, or there is none, the activity's videoPlayEndCallBack runs on the main thread. A video
 * that failed once is skipped from then on (preference ShowVideo_Error).
 */
public class JeVideoView {
    private static JeVideoView instance;

    public static JeVideoView getInstace() {
        if (instance == null) {
            instance = new JeVideoView();
        }
        return instance;
    }

    public void openSplashVideo(final JeMainActivity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(GameConstants.PREFKEY_VERSIONUPDATESTATE, Context.MODE_PRIVATE);
        int video = activity.getResources().getIdentifier("splash", "raw", activity.getPackageName());
        if (video == 0 || prefs.getBoolean(GameConstants.PREFKEY_SHOWVIDEO_ERROR, false)) {
            activity.runOnUiThread(activity::videoPlayEndCallBack);
            return;
        }
        final VideoView view = new VideoView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnCompletionListener(player -> end(activity, view));
        view.setOnErrorListener((player, what, extra) -> {
            LogHelper.logE("splash video error " + what + "/" + extra);
            prefs.edit().putBoolean(GameConstants.PREFKEY_SHOWVIDEO_ERROR, true).apply();
            end(activity, view);
            return true;
        });
        view.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + video));
        view.start();
    }

    private static void end(JeMainActivity activity, VideoView view) {
        view.stopPlayback();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        activity.videoPlayEndCallBack();
    }
}
