package com.evvenia.gup.payment.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.base.DeepGrowPayStrategy;
import com.evvenia.gup.payment.base.EmptyPayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ActivityUtils;

import java.util.HashMap;

/**
 * The pay plug-in: picks the pay strategy, keeps the cashier's state and hands each result to the
 * caller's IPayCallback. The SDK reaches its lifecycle hooks by name.
 */
public class PayPlatformSdk {
    private static final String TAG = "GiantSdkPayBase";
    private static final PayPlatformSdk INSTANCE = new PayPlatformSdk();

    private Activity mActivity;
    private IPayCallback mPayCallback;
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
        mPayCallback = null;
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

    /**
     * Pays by the strategy config.payment.method names ("8": the URL in the order's extra); with
     * no strategy for it the result is code 30.
     */
    public void pay(GiantPayReq giantPayReq, IPayCallback callback) {
        mPayCallback = callback;
        BasePayStrategy strategy;
        if ("8".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
            strategy = new DeepGrowPayStrategy(new HashMap<String, String>());
        } else {
            strategy = new EmptyPayStrategy(new HashMap<String, String>());
        }
        strategy.doPay(giantPayReq);
    }

    public void callback(String msg, int code) {
        callback(msg, code, true);
    }

    /**
     * Reports a result once per cashier (the cashier reports its close only while nothing was
     * reported) and closes the cashier when closePage is set.
     */
    public void callback(String msg, int code, boolean closePage) {
        GiantSDKLog.getInstance().i(TAG, "PayPlatformSdk:callback " + code + " " + msg);
        mSendmessge = false;
        ZTPayInfo payInfo = IZTLibBase.getPayInfo();
        IPayCallback callback = mPayCallback;
        if (callback != null) {
            callback.onPayResp(code, new BasePayResq(msg, payInfo == null ? null : payInfo.getOrderId()));
        }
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
