/*
 * Relays the Unity game activity's lifecycle, result and permission callbacks to GiantSDKWrapper
 * through one shared instance. onInit must run first, because it stores the activity that onStart
 * and onPause later call into. Those two also read ZTBaseApplication's app count, to replay
 * onRestart on start or to report lost focus on pause, and treat any failure of that lookup as an
 * unconfigured application.
 */
package com.je.sdks.giant;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galbevel.sdk.GiantSDKWrapper;
import com.je.natives.LogHelper;
import com.unity3d.player.UnityGameActivity;
import com.quadania.mobileappsdk.common.ZTBaseApplication;

public class JeGiantSDKManager {

    private static JeGiantSDKManager instance;

    private UnityGameActivity mActivity;

    /**
     * Created lazily without locking, so first use should come from a single thread.
     */
    public static JeGiantSDKManager Instance() {
        if(instance == null) {
            instance = new JeGiantSDKManager();
        }
        return instance;
    }

    public void onInit(UnityGameActivity unityActivity) {
        mActivity = unityActivity;
        GiantSDKWrapper.init(mActivity);
    }

    public void onNewIntent(Intent intent) {
        GiantSDKWrapper.onNewIntent(intent);
    }

    public void onStart() {
        GiantSDKWrapper.onStart();
        LogHelper.logD("onStart ");
        try {
            // A count above zero makes start also call the activity's onRestart; mActivity is null
            // here unless onInit ran.
            if (ZTBaseApplication.getInstance().getAppCount() > 0) {
                LogHelper.logD("ZTBaseApplication  onResume");
                mActivity.onRestart();
            }else {
                LogHelper.logD("onStart else ");
            }
        } catch (Throwable e) {
            LogHelper.logD("application no config!");
        }
    }

    public void onRestart() {
        GiantSDKWrapper.onRestart();
    }

    public void onPause(){
        GiantSDKWrapper.onPause();
        // Any Throwable, including a failing getInstance, is caught and only logged; the pause has
        // already been forwarded to the SDK by then.
        try {
            // With a count of zero the activity is told it lost window focus.
            if (ZTBaseApplication.getInstance().getAppCount() == 0) {
                mActivity.onWindowFocusChanged(false);
            }
        } catch (Throwable e) {
            LogHelper.logE("application no config!");
        }
    }


    public void onResume(){
        GiantSDKWrapper.onResume();
    }

    public void onStop(){
        GiantSDKWrapper.onStop();
    }

    public void onDestroy(){
        GiantSDKWrapper.onDestroy();
    }

    public void onWindowFocusChanged(boolean hasFocus){
        GiantSDKWrapper.onWindowFocusChanged(hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        GiantSDKWrapper.onConfigurationChanged(newConfig);
    }

    public  void onSaveInstanceState(Bundle outState){
            GiantSDKWrapper.onSaveInstanceState(outState);
    }


    /**
     * Exceptions from the SDK are caught here and only printed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            GiantSDKWrapper.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with onActivityResult, exceptions from the SDK are only printed, so the host callback
     * does not fail here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            GiantSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
