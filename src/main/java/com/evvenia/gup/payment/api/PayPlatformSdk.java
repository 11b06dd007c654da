package com.evvenia.gup.payment.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvenia.gup.payment.ui.WebPayActivity;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ActivityUtils;

/**
 * The pay plug-in: keeps the cashier's state and takes its results. Its pay entry and result
 * listener belong to the account module, which this build doesn't hold, so a result is logged.
 * The SDK reaches its lifecycle hooks by name.
 */
public class PayPlatformSdk {
    private static final String TAG = "GiantSdkPayBase";
    private static final PayPlatformSdk INSTANCE = new PayPlatformSdk();

    private Activity mActivity;
    private boolean mIsHorizontalScreen;
    private boolean mSendmessge;
    private int mCurrentState;

    public static PayPlatformSdk getInstance() {
        return INSTANCE;
    }

    public void attachBaseContext(Context context) {
        // Nothing in this build's strategies needs the application before it starts.
        GiantSDKLog.getInstance().d(TAG, "PayPlatformSdk:attachBaseContext");
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onDestroy() {
        mActivity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No strategy in this build pays through another activity's result.
        GiantSDKLog.getInstance().d(TAG, "PayPlatformSdk:onActivityResult " + requestCode + "," + resultCode);
    }

    public void onNewIntent(Intent intent) {
        GiantSDKLog.getInstance().d(TAG, "PayPlatformSdk:onNewIntent");
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void callback(String msg, int code) {
        callback(msg, code, true);
    }

    /**
     * Takes a result once per cashier (the cashier reports its close only while nothing was
     * reported) and closes the cashier when closePage is set.
     */
    public void callback(String msg, int code, boolean closePage) {
        GiantSDKLog.getInstance().i(TAG, "PayPlatformSdk:callback " + code + " " + msg);
        mSendmessge = false;
        if (closePage) {
            ActivityUtils.finishActivity(WebPayActivity.class);
        }
    }

    public void setmIsHorizontalScreen(boolean isHorizontalScreen) {
        mIsHorizontalScreen = isHorizontalScreen;
    }

    public boolean ismIsHorizontalScreen() {
        return mIsHorizontalScreen;
    }

    public void setSendmessge(boolean sendmessge) {
        mSendmessge = sendmessge;
    }

    public boolean isSendmessge() {
        return mSendmessge;
    }

    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    public int getCurrentState() {
        return mCurrentState;
    }
}
