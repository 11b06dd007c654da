/*
 * Hosts a full-screen payment web page in one fragment and reports the outcome through the shared
 * PayPlatformSdk singleton. onCreate picks the page URL from the intent's pay type, enables
 * message sending, sets the SDK state to 50, and puts a BaseWebDefault fragment into the content
 * view. Back presses first walk the WebView history, and then need a second press within two
 * seconds before a close callback fires; for type "8", DeepGrowPayStrategy may report instead.
 * onNewIntent pushes a native payment status into the page through a JavaScript bridge, and
 * onDestroy sends a last callback while the SDK's send flag is still set.
 */
package com.evvenia.gup.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.base.DeepGrowPayStrategy;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.evvenia.gup.payment.utils.MethodsUtil;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.HashMap;

/**
 * load web page
 */
public class WebPayActivity extends FragmentActivity {
    private static final String TAG = "WebPayActivity";

    //是否响应第二次返回按钮
    private long exitTime = 0;
    /**
     * The one fragment shown in the content view. It stays null when onCreate returns early or
     * throws, and in that case every back press goes straight to closeCurrentPage.
     */
    private Fragment baseFragment;
    /**
     * Pay type from the intent extra. It stays "0" only if reading the extra throws, and becomes
     * null when the extra is absent; both cases take the default URL branch in onCreate.
     */
    private String type = "0";
    /**
     * WebView taken from the fragment. It is looked up again before each use (resolveWebView,
     * onNewIntent) rather than being set once in onCreate.
     */
    private WebView mWebView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies the match-parent window size once the window is attached.
        initOldWindow();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("GiantSdkBasePay","Pay onRestoreInstanceState: ");
        // Any restored instance closes at once instead of rebuilding the payment page.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set; the fragment transaction at
        // the end of onCreate is what adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ColorDrawable(0) is ARGB 0, a fully transparent window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        try{
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
        }catch (Throwable t){}

        try{
            boolean isHor = PayPlatformSdk.getInstance().ismIsHorizontalScreen();
            try{
                // On API level 26 no orientation is requested at all. On other levels the
                // orientation follows the SDK's horizontal-screen flag: sensor landscape or
                // portrait.
                if(Build.VERSION.SDK_INT != 26){
                    if(isHor){
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }else{
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }catch(Throwable e){
                e.printStackTrace();
            }

            try{
                type = getIntent().getStringExtra(ConstantsUtil.GIANT_PAY_TYPE);
            }catch (Throwable t){}

            // Enables the callback in onDestroy and starts the state at 50, the status that
            // onNewIntent maps to "cancel". A page closed before any result therefore reports 50.
            PayPlatformSdk.getInstance().setSendmessge(true);
            PayPlatformSdk.getInstance().setCurrentState(50);

            // "1" and "2" use helper URLs, and "8" uses the URL passed in the deepgrow_pay_url
            // extra. Any other value, null included, uses the fixed base plus a query built from
            // the intent. The default branch also stores that base in BASIC_URL_NOW, which
            // Router.onPageFinished uses to build its pay-list URL.
            if("1".equals(type)){
                baseFragment = BaseWebDefault.create(MethodsUtil.getOverseaPayUrl(this));
            }else if("8".equals(type)){
                String deepgrowPayUrl = getIntent().getStringExtra("deepgrow_pay_url");
                if(TextUtils.isEmpty(deepgrowPayUrl)){
                    // An empty URL reports state 50 and leaves the activity without a fragment, so
                    // a later back press goes straight to closeCurrentPage.
                    PayPlatformSdk.getInstance().callback("支付页面加载失败|url为空", 50);
                    return;
                }
                baseFragment = BaseWebDefault.create(deepgrowPayUrl);
            }else if("2".equals(type)){
                baseFragment = BaseWebDefault.create(MethodsUtil.getZTHTPayUrl());
            }else{
                ConstantsUtil.URL.BASIC_URL_NOW = "https://web.vendor-pay.example/app";
                baseFragment = BaseWebDefault.create( "https://web.vendor-pay.example/app" + MethodsUtil.getPayUrl(this,getIntent()));
            }

            // Replaces the root content view and adds a back-stack entry.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, baseFragment).addToBackStack(null).commit();
        }catch (Throwable throwable){
            // Any failure while building the page is reported with state 50 and the exception
            // message.
            PayPlatformSdk.getInstance().callback("支付页面加载失败onCreate|" + throwable.getMessage(), 50);
            throwable.printStackTrace();
        }
    }

    private void initOldWindow() {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // 宽高铺满窗口
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        winParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(winParams);
    }

    /**
     * The first press, or any press more than 2000 ms after the last toast, only shows a toast and
     * records the time. A press within 2000 ms sends the close callback with the current state.
     * Example: a press at 0 ms shows the toast; a press at 1500 ms closes, while a press at 2500
     * ms would show the toast again.
     */
    private void closeCurrentPage(){
        try{
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, ResourceUtil.getStringForResName(this,"evvenia_pay_string_toast_back"), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                if("8".equals(type)){//深度成长支付，若确实是成功或者失败，直接经由深度成长关闭页面并回调游戏
                    // For type "8" with a state other than 10, DeepGrowPayStrategy is asked first;
                    // a true return means it has already reported, so the generic callback is
                    // skipped.
                    if(PayPlatformSdk.getInstance().getCurrentState() != 10){
                        if(DeepGrowPayStrategy.queryOrderAndCallback(PayPlatformSdk.getInstance().getCurrentState(), true, "用户返回键关闭页面")){
                            return;
                        }
                    }
                }
                PayPlatformSdk.getInstance().callback("用户返回键关闭页面", PayPlatformSdk.getInstance().getCurrentState());
            }
        }catch (Throwable throwable){
            GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:closeCurrentPage" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    private void resolveWebView(){
        if (baseFragment instanceof BaseWebDefault) {
            mWebView = ((BaseWebDefault) baseFragment).getWebView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Auto-repeat events from a held key are ignored, so holding the key does not count as
            // a double press.
            if (event.getRepeatCount() > 0) {
                return true;
            }
            resolveWebView();
            if(mWebView==null){
                closeCurrentPage();
                return true;
            }
            try {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (!mWebView.canGoBack()) {
                        if("8".equals(type)){//深度成长支付，若确实是成功或者失败，直接经由深度成长关闭页面并回调游戏
                            if(PayPlatformSdk.getInstance().getCurrentState() != 10){
                                if(DeepGrowPayStrategy.queryOrderAndCallback(PayPlatformSdk.getInstance().getCurrentState(), true, "用户返回键关闭页面1")){
                                    return true;
                                }
                            }
                        }
                        PayPlatformSdk.getInstance().callback("用户返回键关闭页面1", PayPlatformSdk.getInstance().getCurrentState());
                    }
                } else {
                    closeCurrentPage();
                }
            }catch (Throwable throwable){
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:onKeyDown" + throwable.getMessage());
                // If the WebView calls throw, handling falls back to the two-press close.
                closeCurrentPage();
            }
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onStop-onStop");
    }

    @Override
    protected void onDestroy() {
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onDestroy-onDestroy");

        try {
            // The callback is sent only while the SDK's send flag is set; its third argument is
            // false here, unlike the other close paths.
            if(PayPlatformSdk.getInstance().isSendmessge()){
                GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onDestroy-issendmsg");
                boolean deepGrowPayAlsoCallbackGame = false;
                if("8".equals(type)){//深度成长支付，若确实是成功或者失败，直接经由深度成长关闭页面并回调游戏
                    if(PayPlatformSdk.getInstance().getCurrentState() != 10){
                        // In type "8", a true return from DeepGrowPayStrategy replaces the generic
                        // callback.
                        deepGrowPayAlsoCallbackGame = DeepGrowPayStrategy.queryOrderAndCallback(PayPlatformSdk.getInstance().getCurrentState(), false, "支付页面被关闭");
                    }
                }
                if(!deepGrowPayAlsoCallbackGame){
                    PayPlatformSdk.getInstance().callback("支付页面被关闭", PayPlatformSdk.getInstance().getCurrentState(),false);
                }
            }
        }catch (Exception e){}

        try{
            // The interceptor is reached by reflection, and any failure, such as that class being
            // absent, is ignored so teardown continues.
            ReflectUtils.reflect("com.evvenia.gup.payment.ali.AliPayInterceptor").method("destroy");
        }catch (Exception e){}

        // Drops the view and fragment references before the activity is destroyed.
        mWebView = null;
        baseFragment = null;
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LanguageUtils so resources follow the language it chooses.
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onNewIntent-onNewIntent");
        // A missing status gives -1. Statuses map as 10 to "done", 60 to "doing", 50 to "cancel",
        // and anything else to "failed"; for example, 20 gives "failed".
        final int status = intent.getIntExtra(ConstantsUtil.GIANT_PAY_STATUS, -1);
        try{
            if (baseFragment instanceof BaseWebDefault) {
                // Runs on the UI thread because WebView calls must be made there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try{
                            GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:onNewIntent-onNewIntent" + status);
                            String result = "failed";
                            if (status == 10){
                                result = "done";
                            } else if (status == 60) {
                                result = "doing";
                            } else if (status == 50) {
                                result = "cancel";
                            }
                            mWebView = ((BaseWebDefault) baseFragment).getWebView();
                            if(mWebView != null){
                                // Calls the page's bridgeRedirect function with the result word
                                // and an empty second argument.
                                mWebView.loadUrl("javascript:bridgeRedirect('" + result + "','')");
                            }
                        }catch (Throwable t){

                        }

                    }
                });
            }
        }catch (Throwable t){}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onConfigurationChanged-onConfigurationChanged");    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onActivityResult-onActivityResult");
            // Forwards the result by reflection to a new LKLPaySdk built with an empty parameter
            // map and this activity; any failure is ignored.
            ReflectUtils.reflect("com.evvenia.gup.payment.lakala.LKLPaySdk").
                    newInstance(new HashMap<String, String>(), this).method("onActivityResult", requestCode, resultCode, data);
        }catch (Throwable t){
        }
    }
}
