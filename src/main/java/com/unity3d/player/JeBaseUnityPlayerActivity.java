package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.je.game.JeGameUtility;

/**
 * Unity host whose start can wait: a subclass that calls DelayStartUnity in its constructor gets
 * the player created in onCreate but shown and run only once it calls StartUnity (after its splash
 * and checks). Pausing is left to the subclass; resuming runs the player once started.
 */
public class JeBaseUnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    protected boolean m_NativeIsPatching = false;
    protected boolean m_NativePatch = false;
    protected boolean isInstalledLaunch = false;

    private boolean mDelayStartUnity = false;
    private boolean mUnityStarted = false;

    protected void DelayStartUnity() {
        mDelayStartUnity = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        isInstalledLaunch = JeGameUtility.isInstalledLaunch(this);
        mUnityPlayer = new UnityPlayer(this);
        if (!mDelayStartUnity) {
            StartUnity();
        }
    }

    public void StartUnity() {
        if (mUnityStarted) {
            return;
        }
        mUnityStarted = true;
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        mUnityPlayer.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUnityStarted) {
            mUnityPlayer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
