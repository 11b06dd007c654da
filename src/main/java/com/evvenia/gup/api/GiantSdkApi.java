/*
 * Acts as the single process-wide entry point for account, payment and binding actions, and keeps
 * the host Activity from onCreate or setActivity for every screen launch, database lookup and
 * preference read. Logins start on one of two paths. doLogin is the UI path: it picks a
 * first-login screen, the account-switch screen or an auto-login progress screen from the stored
 * accounts. login, sendMobileCode and getGaAccountList switch mInvocation to INTERFACE, so later
 * result handlers know no SDK screen is showing. Third-party authorization results all return
 * through one shared callback, which branches on the static thirdLoginType set by bindGupType or
 * unBindGupType. Outcomes go back to the game as numbered messages through ZTLibGiant.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpmodel.EmailNoUiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.presenter.OneKeyLoginPresenter;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.GAOneKeyLoginManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.FloatView;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IGACommonListener;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ManifestMetaData;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GiantSdkApi {
    private static final String TAG = "GiantSdkApi";
    private static final String LOGTAG = "GiantSdkLogin";
    /**
     * Each branch of mMShareSDKCallback reads this value and resets it to 0. bindGupType sets it
     * to 1 and unBindGupType sets it to 2 before authorization starts, so the callback can tell a
     * bind or unbind result from a login.
     */
    private static volatile int thirdLoginType;// 0表示第三方登录，1表示第三方绑定，2表示第三方解绑
    //单例结构
    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the JVM creates the
         * instance lazily and only once, even across threads.
         */
        private static GiantSdkApi INSTANCE = new GiantSdkApi();
    }

    public static GiantSdkApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set to UI by doLogin and by the guest branch of fastLogin, and to INTERFACE by
     * sendMobileCode, login and getGaAccountList. It is passed to every webview launch, and
     * doSwitch branches on it.
     */
    private GiantInvocation mInvocation = GiantInvocation.UI;

    public GiantInvocation getmInvocation() {
        return mInvocation;
    }

    private FloatView mFloatView;
    private Activity mActivity;
    public static volatile String authorize_code = "";
    public static volatile String token = "";
    public static volatile String web_redirect_uri = "";
    public static volatile long startLoginTime; //记录打开登录页的时间
    public static volatile boolean isCallLogin;
    /**
     * Holds the last request made to showOrHideFloating, so onResume can show the float view again
     * after onPause hides it.
     */
    private static boolean isShowFloating;
    /**
     * Set by actionSwitch. The next doLogin then opens the account-switch screen even when issw
     * asks for auto-login, and clears the flag, so it affects only one call.
     */
    public static boolean isActionSwitch;

    private GiantSdkApi() {
    }

    /**
     * The activity is stored before pay init, old-database cleanup and initSound, because each of
     * them uses it. An exception in any of these steps skips the ones after it and turns errcode
     * into -1. The oauth step has its own try, so it runs either way, and message 8 always goes
     * out with errcode 0 or -1.
     */
    public void onCreate(Activity activity) {
        Log.i("giant", "GiantSdkApi-onCreate 初始化操作");
        ZTMessage msg = new ZTMessage();
        try {
            GiantSdkApi.getInstance();
            mActivity = activity;
            PayPlatformSdk.getInstance().initSDK(mActivity);
            msg.errcode = 0;
            GiantAccountUtil.deleteOLDDB(mActivity);
            GiantUtil.saveAccountIntoSPNullOld(mActivity);
            initSound();
        } catch (Throwable e) {
            GiantSDKLog.getInstance().d("GiantSDKLogin", "GiantSdkApi:onCreate-init exception");
            msg.errcode = -1;
        }
        try {
            // Only when IZTLibBase.isInit(null) returns false is the launching intent passed to
            // doOauth. Any failure there is only printed.
            if (!IZTLibBase.isInit(null)) {
                ((ZTLibGiant) IZTLibBase.getInstance()).doOauth(mActivity.getIntent());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ZTLibGiant.getInstance().sendMessage(8, msg);
    }

    /**
     * With no stored accounts, a first-login flow opens. With stored accounts, issw true asks for
     * an auto-login of the most recent account and issw false forces the account-switch screen.
     * Nothing happens before onCreate or setActivity has set the activity, or after onDestroy has
     * cleared it.
     */
    public void doLogin(final boolean issw) {
        if (mActivity == null) {
            Log.e(TAG, "doLogin: no init,please init suss");
            return;
        }
        mInvocation = GiantInvocation.UI;//在doLogin时设置
        startLoginTime = System.currentTimeMillis();
        GLog.w("doLogin", "登录操作  ");
        try {
            boolean isOverSea = ZTGiantTools.isOverseas();
            if (!isOverSea) {
                //同步隐私政策勾选状态
                try {
                   // Only the exact string "1" counts as checked. A null or any other value is
                   // written as "0", so gup_privacy_checked is always set to one of the two.
                   if ("1".equals(IZTLibBase.getUserInfo().get("privacy_checkbox"))) {
                        IZTLibBase.getUserInfo().set("gup_privacy_checked", "1");
                    } else {
                        IZTLibBase.getUserInfo().set("gup_privacy_checked", "0");
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            List<AccountBean> list = DBManager.getInstance(mActivity).queryAll();
            // Overseas builds go straight to their main login screen. Domestic builds first poll
            // for a one-key phone login in startNewLogin.
            if (list.size() <= 0) {
                if (isOverSea) {
                    Intent intent = new Intent();
                    intent.setClassName(mActivity.getPackageName(),
                            "com.evvenia.abroadgup.ui.MainGiantActivity");
                    mActivity.startActivity(intent);
                } else {//第一次登录时判断是否显示一键登录
                    startNewLogin();
                }
            } else {
                //SP中没有当前uid时，使用最后一个账号
                if (TextUtils.isEmpty(ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID)) && list.size() > 0) {
                    AccountBean accountBean = list.get(list.size() - 1);
                    GiantUtil.saveAccountIntoSP(mActivity, accountBean);
                }
                // Reaching the else branch means issw is true and isActionSwitch is false. The
                // list is also known to be non-empty here.
                if (isActionSwitch || !issw) {
                    Intent intent = new Intent();
                    if (isOverSea) {
                        intent.setClassName(mActivity.getPackageName(),
                                "com.evvenia.abroadgup.ui.AccountSwitchActivity");
                    } else {
                        intent.setClassName(mActivity.getPackageName(),
                                "com.evvenia.gup.ui.AccountSwitchActivity");
                    }
                    mActivity.startActivity(intent);
                    isActionSwitch = false;
                } else {
                    if (isOverSea) {
                        if (issw && list != null && list.size() > 0) {
                            // Collections.reverse changes the queried list in place, so index 0 is
                            // now the last stored row. For [A, B, C], C is saved as current and
                            // passed to the progress screen.
                            Collections.reverse(list);
                            AccountBean accountBean = list.get(0);
                            GiantUtil.saveAccountIntoSP(mActivity, accountBean);
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(), "com.evvenia.abroadgup.ui.ProgressActivity");
                            intent.putExtra("AccountBean", accountBean);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(),
                                    "com.evvenia.abroadgup.ui.AccountSwitchActivity");
                            mActivity.startActivity(intent);
                        }
                    } else {
                        // ga_is_auto_login works once: when it reads true it is reset to false,
                        // and that login shows the account-switch screen instead of auto-login.
                        boolean needSw = ZTSharedPrefs.getBoolean(mActivity, "ga_is_auto_login");
                        if (needSw) {
                            ZTSharedPrefs.putPair(mActivity, "ga_is_auto_login", false);
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(),
                                    "com.evvenia.gup.ui.AccountSwitchActivity");
                            mActivity.startActivity(intent);
                        } else {
                            if (issw && list != null && list.size() > 0) {
                                Collections.reverse(list);
                                AccountBean accountBean = list.get(0);
                                GiantUtil.saveAccountIntoSP(mActivity, accountBean);
                                Intent intent = new Intent();
                                intent.setClassName(mActivity.getPackageName(), "com.evvenia.gup.ui.ProgressActivity");
                                intent.putExtra("AccountBean", accountBean);
                                mActivity.startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClassName(mActivity.getPackageName(),
                                        "com.evvenia.gup.ui.AccountSwitchActivity");
                                mActivity.startActivity(intent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Loaded by initSound and played by playSound. It is meaningful only once soundPool exists.
     */
    private int soundID;
    private SoundPool soundPool;
    /**
     * Shared by startNewLogin and endNewLogin. endNewLogin cancels the whole Timer and sets it to
     * null, and startNewLogin creates a new one, because a cancelled Timer refuses to schedule new
     * tasks.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * Poll time in milliseconds, counted as 500 per tick on the UI thread rather than read from a
     * clock. Each startNewLogin resets it to 0.
     */
    private volatile long startTime = 0;

    /**
     * Reads the pipe-separated login button list. Without a "2" entry it opens the main login
     * screen at once. Otherwise it polls every 500 ms for the one-key phone-number result. The
     * poll either opens the one-key screen, or falls back to the main screen on failure or
     * timeout.
     */
    private void startNewLogin() {
        GiantSDKLog.getInstance().i("GiantSdkApi:startNewLogin");
        String loginType = IZTLibBase.getUserInfo().get("config.login_button_list");
        String[] loginButtons = RegexUtils.getSplits(loginType, "\\|");
        if (!checkIsConfigMobile(loginButtons)) {//未配置手机登录时直接进入登录页
            GiantSDKLog.getInstance().i("GiantSdkApi:startNewLogin noPhoneLogin");
            startMainLogin();
            return;
        }
        if(timer==null){
            timer = new Timer();
        }
        // A poll still running from an earlier call stops, so only this one counts.
        if (task != null) {
            task.cancel();
        }
        startTime = 0;
        // Any maxTime outside 1..10 is replaced by 4. The timeout is 1000 + maxTime * 1000 ms of
        // counted ticks. With 4 that is 5000, reached on the 10th tick, which runs about 4.5 s
        // after scheduling because the first tick has no delay.
        if(GAOneKeyLoginManager.maxTime>10 || GAOneKeyLoginManager.maxTime<1){
            GAOneKeyLoginManager.maxTime = 4;
        }
        //每500ms检查一次一键登录取号结果，超时后进入普通登录页
        task = new TimerTask() {
            public void run() {
                // This runs on the Timer thread, so it checks the activity before posting to the
                // UI. The posted runnable checks mActivity again, since onDestroy may clear it
                // between posting and running.
                final Activity activity = mActivity;
                if(activity == null || activity.isFinishing()){
                    endNewLogin();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mActivity == null || mActivity.isFinishing()){
                            endNewLogin();
                            return;
                        }
                        GiantSDKLog.getInstance().i("GiantSdkApi:startNewLogin-run"+startTime);
                        try {
                            String phoneInfoStatus = GAOneKeyLoginManager.getPhoneInfoStatus();
                            // The isResultCode check comes before the status check. When it fails,
                            // the main login screen opens at once, even if a status string was
                            // already returned.
                            if(!GAOneKeyLoginManager.isResultCode()){
                                startMainLogin();
                                return;
                            }
                            // A non-empty status means a phone number is ready. The one-key screen
                            // opens and the poll stops, so it cannot also open the main screen
                            // later.
                            if(!TextUtils.isEmpty(phoneInfoStatus)){
                                Intent intent = new Intent();
                                intent.setClassName(mActivity.getPackageName(),
                                        "com.evvenia.gup.ui.OneKeyLoginActivity");
                                mActivity.startActivity(intent);
                                endNewLogin();
                                return;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // Any exception while checking ends the poll without opening a login
                            // screen.
                            endNewLogin();
                            return;
                        }
                        // Reached only while the result is still pending. Each tick adds 500, and
                        // startMainLogin stops the timer once the limit is reached.
                        startTime+=500;
                        if(startTime>=(1000 + GAOneKeyLoginManager.maxTime*1000)){
                            startMainLogin();
                        }
                    }
                });
            }
        };
        // The first tick runs with no delay, and later ticks follow every 500 ms until endNewLogin
        // cancels the timer.
        timer.schedule(task, 0, 500);
    }

    /**
     * A failure to start the activity is only printed. endNewLogin still runs afterwards, so the
     * poll stops in every case.
     */
    private void startMainLogin() {
        try {
            Intent intent = new Intent();
            intent.setClassName(mActivity.getPackageName(), "com.evvenia.gup.ui.MainGiantActivity");
            mActivity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        endNewLogin();
    }

    /**
     * Cancels the whole timer, which stops its current task and its thread, then drops the
     * reference so the next startNewLogin builds a new one. Safe to call when no timer exists, as
     * onDestroy and the no-phone path of startNewLogin do.
     */
    private void endNewLogin() {
        try {
            GiantSDKLog.getInstance().i("GiantSdkApi:endNewLogin");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * actionSwitch always runs first and marks the user as logged out. In INTERFACE mode the
     * stored accounts are kept when config.login_interface_type is "1". Otherwise every stored row
     * and the current account in preferences are wiped. In UI mode this method does nothing more
     * than log.
     */
    public void doSwitch() {
        actionSwitch();

        if (mInvocation.equals(GiantInvocation.INTERFACE)) {
            GLog.w("doSwitch", "切换账号操作-INTERFACE");
            String loginInterfaceType = IZTLibBase.getUserInfo().get("config.login_interface_type");
            if (!TextUtils.isEmpty(loginInterfaceType) && "1".equals(loginInterfaceType)) {
                return;
            }
            //删除账号
            DBManager.getInstance(mActivity).deleteAll();
            GiantUtil.saveAccountIntoSPNull(mActivity);
        } else {
            GLog.w("doSwitch", "切换账号操作-UI");
            if (ZTGiantTools.isOverseas()) {
                Log.i(TAG, "doSwitch: 海外版本");
            }
        }
    }

    /**
     * 账号验证
     */
    public void doConvertAccount(Activity context, AccountBean accountBean) {

        GLog.w("doConvertAccount", "账号验证操作");
        // The account's uid is sent under the key openid, together with its token, to the
        // conversion request.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("openid", accountBean.getUid());
        params.put("token", accountBean.getToken());
        GiantConvert.convertAccountLogin(context, accountBean, params);
    }

    /**
     * 支付接口，在UI线程中发起支付
     */
    public void doPay(final GiantPayReq payReq) {
        GLog.w("doPay", "支付操作");

        // mActivity must be set, because the pay SDK is started on its UI thread. The SDK's
        // exception message and third-party order are wrapped in a UserPayRet and mapped to a
        // message in onPayComplete.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayPlatformSdk.getInstance().setLog();
                PayPlatformSdk.getInstance().pay(payReq, new IPayCallback() {
                    @Override
                    public void onPayResp(int code, BasePayResq resq) {
                        UserPayRet ret = new UserPayRet(resq.getExceptionMsg(),
                                resq.getOrder3rd());
                        onPayComplete(code, ret);
                    }
                });
            }
        });

    }

    public void doQuit() {
        GLog.w("doQuit", "退出操作");
    }

    public void doLogout() {
        GLog.w("doLogout", "注销操作");
        // Only sets the preference flag. doUserCenter reads it and refuses to open while it is
        // true, even if the user is still logged in.
        ZTSharedPrefs.putPair(mActivity, "giant_user_is_logout", true);
    }

    public void showOrHideFloating(boolean isShow) {
        if (mFloatView == null) {
            // The view is built with mActivity, so it must already be set on the first call.
            mFloatView = new FloatView(mActivity);
        }
        // Created lazily. It is shown only when asked and the user is logged in, and hidden in
        // every other case. The request is kept for onResume.
        isShowFloating = isShow;
        if ((isShow && IZTLibBase.getInstance().isLogined())) {
            mFloatView.show();
        } else {
            mFloatView.hide();
        }
    }

    /**
     * Opens only when logged in and not flagged as logged out; otherwise the call does nothing.
     * Overseas builds open a browser on the user-center URL. Domestic builds open webview type 0
     * with the current auth code.
     */
    public void doUserCenter() {
        GLog.w("doUserCenter", "用户中心操作  ");
        if (IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity, "giant_user_is_logout")) {
            if (ZTGiantTools.isOverseas()) {
                IZTLibBase.getInstance().openAthenaBrowser(GiantSDKOverseasApi
                        .getUserCenterUrl(mActivity), "0");
            } else {
                GiantUtil.gotoWebviewAc(mActivity, "", 0, apiGetAuthCode(), mInvocation);
            }
        }
    }

    /**
     * Returns "" when not logged in or when the lookup throws. Otherwise it returns whatever the
     * database holds for the uid stored in preferences.
     */
    public String apiGetAuthCode() {
        String authCode = "";
        try {
            if (IZTLibBase.getInstance().isLogined()) {
                String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                authCode = DBManager.getInstance(mActivity).queryAuthCode(uid);
            }
        } catch (Exception e) {
            GLog.e("giant", "doUserCenter异常 : " + e.toString());
        }
        return authCode;
    }

    /**
     * The uid is read from the preferences of the given activity. The auth code comes from the
     * database opened with mActivity, and is then handed to authLogin.
     */
    public void offlineLogin(Activity activity) {
        try {
            String giant_uid = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID);
            String query_authCode = DBManager.getInstance(mActivity).queryAuthCode(giant_uid);//本地拿authCode
            GiantRequestApi requestApi = new GiantRequestApi(activity);
            requestApi.authLogin(query_authCode);
        } catch (Exception e) {
            GLog.e("giant", "offlineLogin异常 : " + e.toString());
        }

    }

    /**
     * 实名认证
     */
    public void realNameAuth() {
        // Webview type 3 is opened with the current auth code, or with "" when not logged in.
        GiantUtil.gotoWebviewAc(mActivity, "", 3, apiGetAuthCode(), mInvocation);
    }

    /**
     * 有缓存账号时直接登录，否则游客登录
     */
    public void fastLogin(int loginType, Map<String, String> params) {
        // Stored interface accounts go through loginQuadaNia. Without any, a guest login runs with
        // the visitor info saved in preferences.
        List<AccountBean> list = DBManager.getInstance(mActivity).queryAll(GiantInvocation.INTERFACE);
        // Only accounts stored under INTERFACE count here. Accounts saved through the UI screens
        // do not stop the guest path.
        if (list != null && list.size() > 0) {
            IZTLibBase.getInstance().loginQuadaNia("", "", true);
        } else {
            mInvocation = GiantInvocation.UI;
            String visitorInfo = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "giant_visitor_login_info");
            new MainGiantPresenter().guestZTLogin(IZTLibBase.getInstance().getContext(), visitorInfo, null, null);
        }
    }

    /**
     * Code 0 starts account conversion and code 12 renders the converted channel info. Code 1
     * sends message -1 only for INTERFACE calls, since a UI login still has its own screen to show
     * the error. Any other code is ignored.
     */
    public void onLoginComplete(GiantInvocation invocation, Activity activity, int code, AccountBean accountBean) {
        if (code == GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS) {
            GiantSdkApi.getInstance().doConvertAccount(activity, accountBean);
        } else if (code == GiantApiStatus.LOGIN_FAILE) {
            GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi onLoginComplete() login failed，activity = " + getActivityName(activity));
            if (invocation == GiantInvocation.UI) {
                GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi onLoginComplete()  activity is displaying,no -1 errorCode sent");
            } else {
                ZTLibGiant.sendGiantMessage(-1, null);
            }
        } else if (code == GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO) {
            // 转化成功之后，进行数据渲染
            GiantConvert.convertSuccess(invocation, activity, accountBean.getChannel_info(), accountBean);
        }
    }

    /**
     * Unlike onLoginComplete, a switch failure sends -1 whatever the invocation mode. Codes other
     * than 9, 10 and 12 are ignored.
     */
    public void onSwitchComplete(GiantInvocation invocation, Activity activity, int code, AccountBean accountBean) {
        ZTGiantCommonUtils.ZTLog.d("onSwitchComplete  切换账号回调 code = " + code);
        if (code == GiantApiStatus.SWITCH_LOGIN_SUCCESS) {
            /* code 9 等于登录成功  10 等于登录失败*/
            GiantSdkApi.getInstance().doConvertAccount(activity, accountBean);

        }
        /* 切换账号失败*/
        else if (code == GiantApiStatus.SWITCH_LOGIN_FAILE) {
            GiantSDKLog.getInstance().i("onSwitchComplete login failed，activity = " + getActivityName(mActivity));
            GiantSDKLog.getInstance().i("activity is displaying,no -1 errorCode sent");
            ZTLibGiant.sendGiantMessage(-1, null);
        } else if (code == GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO) {
            // 转化成功之后，进行数据渲染
            GiantConvert.convertSuccess(invocation, activity, accountBean.getChannel_info(), accountBean);
        }
    }

    public void onLoginConvertComplete() {
        // Clears the activities through the application object, but only when one exists.
        if (ZTBaseApplication.getInstance() != null) {
            ZTBaseApplication.getInstance().clearActivity();
        }
    }

    /**
     * Maps pay SDK codes onto message 3: 10 gives errcode 0, 60 gives 1, 80 gives 3, 50 gives 4,
     * and every other code gives -1. For example, code 60 sends errcode 1. Exceptions while
     * sending are swallowed.
     */
    public void onPayComplete(int code, UserPayRet ret) {
        try {
            GLog.w("onPayFinish", "支付相关结果code : " + code + " 内容: " + ret);
            if (10 == code) {
                ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                ZTLibGiant.getInstance().sendMessage(3, msg);
            } else if (60 == code) {
                ZTMessage msg = new ZTMessage();
                msg.errcode = 1;
                ZTLibGiant.getInstance().sendMessage(3, msg);
            } else if (80 == code) {
                ZTMessage msg = new ZTMessage();
                msg.errcode = 3;
                ZTLibGiant.getInstance().sendMessage(3, msg);
            } else if (50 == code) {
                ZTMessage msg = new ZTMessage();
                msg.errcode = 4;
                ZTLibGiant.getInstance().sendMessage(3, msg);
            } else {
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                ZTLibGiant.getInstance().sendMessage(3, msg);
            }
        } catch (Exception e) {
        }
    }

    public void onResume() {
        // Shows the view again only if it exists, the last request was to show it, and the user is
        // still logged in. onPause hides the view without touching isShowFloating, so the request
        // survives the pause.
        if (mFloatView != null && isShowFloating && IZTLibBase.getInstance().isLogined()) {
            mFloatView.show();
        }
    }

    public void onPause() {
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    /**
     * Releases the sound pool and destroys the float view, then stops any one-key poll. Clearing
     * the activity last makes later doLogin calls return early until onCreate or setActivity runs
     * again.
     */
    public void onDestroy() {
        try {
            if (soundPool != null) {
                soundPool.release();
            }
            if (mFloatView != null) {
                mFloatView.destroy();
            }
            mFloatView = null;
        } catch (Exception e) {
        }
        endNewLogin();
        mActivity = null;
    }

    /**
     * 第三方授权成功后进行登录，由onSuccess返回的数据决定走自动登录还是切换账号
     */
    public void thirdLogin(int api_type, String appid) {
        // Here appid carries the authorization data from the share callback. A non-empty JSON
        // result goes to auto-login or account switch in INTERFACE mode, with the library context
        // cast to Activity. Server failures send -3 with the description, and network failures
        // send -2 with the formatted error.
        ThirdLoginApi.thirdLogin(api_type, appid, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject resultData, String desc) {
                ZTGiantCommonUtils.ZTLog.d("thirdLogin success...");
                if (!TextUtils.isEmpty(resultData.toString())) {
                    GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), resultData, desc);
                }
            }

            @Override
            public void onFailure(int errorCode, String desc, JSONObject resultData) {
                ZTLibGiant.sendGiantMessage(-3, desc);
            }

            @Override
            public void onNetFailure(Throwable error) {
                super.onNetFailure(error);
                ZTLibGiant.sendGiantMessage(-2, GiantRequestApi.getNetError(error));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ZTLibGiant.sendGiantMessage(-3, msg);
            }
        });
    }

    /*--------------------------接口类------------------*/

    /**
     * 绑定手机号
     */
    public void bindPhone() {
        String authCode = "";
        try {
            String giant_uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            authCode = DBManager.getInstance(mActivity).queryAuthCode(giant_uid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant", "doUserCenter异常 : " + e.toString());
        }
        GiantUtil.gotoWebviewAc(mActivity, "", 5, authCode, mInvocation);
    }

    public void bindGupType(Map<String, String> paramMap) {
        // A null or empty map is ignored. Otherwise "type" must parse as an int, or
        // Integer.parseInt throws before authorization starts.
        if (paramMap == null || paramMap.size() == 0) {
            return;
        }
        int bindGupType = Integer.parseInt(paramMap.get("type"));
        // Must be set before authorization, because the shared callback decides from it to send a
        // bind request instead of logging in.
        thirdLoginType = 1;
        Log.i(TAG, "bindGupType: " + bindGupType);
        ThirdLoginApi.authorizedLogin(mActivity, bindGupType, mMShareSDKCallback);
    }

    /**
     * The auth code lookup failing leaves it as "". A missing action_type opens nothing, and a
     * non-numeric one is caught when parsed.
     */
    public void userCenterFunction(Map<String, String> paramMap) {

        String authCode = "";
        try {
            String giant_uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            authCode = DBManager.getInstance(mActivity).queryAuthCode(giant_uid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant", "doUserCenter异常 : " + e.toString());
        }

        try {
            String actionType = paramMap.get("action_type");
            if (!TextUtils.isEmpty(actionType)) {
                GiantUtil.gotoWebviewAc(mActivity, "", Integer.valueOf(actionType), authCode, mInvocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Clears anti-addiction state, marks the next doLogin to open the switch screen, sets the
     * logout flag and blanks accid. It then sends message 7 with errcode 0.
     */
    public void actionSwitch() {
        GAAntiAddictionApi.getInstance().clear();
        isActionSwitch = true;
        ZTSharedPrefs.putPair(mActivity, "giant_user_is_logout", true);
        IZTLibBase.getUserInfo().set("accid", null);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        IZTLibBase.getInstance().sendMessage(7, msg);
    }

    //第三方登录回调

    private MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionType, String data) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            if (thirdLoginType == 1) {
                thirdLoginType = 0;
                String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                Map<String, Object> map = GiantRequest.requestHeader(DBManager.getInstance(mActivity).queryAuthCode(uid));
                ThirdBindApi.thirdBind(mActivity, actionType, data, map, responseCallback);
                GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi mMShareSDKCallback onSuccess bind");
            } else if (thirdLoginType == 2) {
                thirdLoginType = 0;
                GiantSDKOverseasApi.unBindGupType(unBindAccType, data);
                GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi mMShareSDKCallback onSuccess unbind");

            } else {
                GiantSdkApi.getInstance().thirdLogin(actionType, data);
                GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi mMShareSDKCallback onSuccess login");
            }
        }

        @Override
        public void onError(int actionType, String msg) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi mMShareSDKCallback onError, i = " + actionType + ", s = " + msg);

            if (thirdLoginType == 1) {
                thirdLoginType = 0;
                ZTLibGiant.sendThirdBindFailureMessage(-1, "" + mActivity.getString(ResourceUtil.getStringIdForSDKLanguage(mActivity, "evvenia_base_string_bind_failed")));
            } else if (thirdLoginType == 2) {
                thirdLoginType = 0;
                GiantSDKOverseasApi.sendFailureMsg("" + mActivity.getString(ResourceUtil.getStringIdForSDKLanguage(mActivity, "evvenia_base_string_unbind_failed")), "unBindGupType");
            } else {
                thirdLoginType = 0;
                // Login errors send -3 and cancels send -2, each with the share type derived from
                // the action id.
                ZTLibGiant.sendGiantMessage(-3, msg, GAShareType.getTypeByActionId(actionType));
            }
        }

        @Override
        public void onCancel(int actionType, String msg) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSDKLog.getInstance().d(LOGTAG, "GiantSdkApi mMShareSDKCallback onCancel, login failed，activity = " + getActivityName(mActivity));
            if (thirdLoginType == 1) {
                thirdLoginType = 0;
                ZTLibGiant.sendThirdBindFailureMessage(-1, "");
            } else if (thirdLoginType == 2) {
                thirdLoginType = 0;
                GiantSDKOverseasApi.sendFailureMsg("", "unBindGupType");
            } else {
                thirdLoginType = 0;
                ZTLibGiant.sendGiantMessage(-2, msg, GAShareType.getTypeByActionId(actionType));
            }
        }
    };

    /**
     * Written by unBindGupType and read by the success branch for value 2 of mMShareSDKCallback,
     * which passes it on to the overseas unbind call.
     */
    public static int unBindAccType = -1;//标记是哪一类的第三方解绑

    /**
     * 先进行第三方授权，授权成功后再解绑
     */
    public void unBindGupType(Map<String, String> paramMap) {
        // A null or empty map is ignored, and "type" must parse as an int. The type is stored
        // before thirdLoginType is set to 2, so the callback can unbind the right account type
        // once authorization succeeds.
        if (paramMap == null || paramMap.size() == 0) {
            return;
        }
        unBindAccType = Integer.parseInt(paramMap.get("type"));
        thirdLoginType = 2;
        Log.i(TAG, "unBindGupType: " + unBindAccType);
        ThirdLoginApi.authorizedLogin(mActivity, unBindAccType, mMShareSDKCallback);
    }


    /**
     * 绑定成功，将授权code转换成authCode,并发送消息给客户端
     */
    ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int code, JSONObject data, String desc) {
            try {
                GiantUtil.updateAuthCodeSendMsg(mActivity, data, desc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, msg);
        }

        @Override
        public void onFailure(int errorCode, String msg, JSONObject resultData) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, msg);

        }
    };

    /*------------------------------工具类--------------------------------*/

    public static boolean checkIsConfigMobile(String[] splits) {//"2"表示配置了手机登录
        // Each entry must equal "2" exactly: "1|2|5" split into entries gives true, while a single
        // "12" gives false. An empty array gives false.
        for (String s : splits) {
            if (s.equals("2")) {
                return true;
            }
        }
        return false;
    }

    private String getActivityName(Activity activity) {
        if (activity == null) {
            return "Null";
        } else {
            return activity.getLocalClassName();
        }
    }

    /**
     * Result codes passed into onLoginComplete and onSwitchComplete. Code 12 is shared by both and
     * means channel-info conversion finished.
     */
    public static class GiantApiStatus {
        public static final int LOGIN_SUCCESS = 0;                // 登录成功回调
        public static final int LOGIN_FAILE = 1;                // 登录失败回调
        public static final int LOGIN_CANCLE = 2;                // 登录取消回调
        public static final int LOGIN_SWITCH_CHANNEL_INFO = 12;                // 渠道信息转化回调

        public static final int LOGOUT_SUCCESS = 3;                // 登出成功回调
        public static final int LOGOUT_FAILE = 4;                // 登出失败回调
        public static final int LOGOUT_CANCLE = 5;                // 登出取消回调

        public static final int PAY_SUCCESS = 6;                // 支付成功回调
        public static final int PAY_FAILE = 7;                // 支付失败回调
        public static final int PAY_CANCLE = 8;                // 支付取消回调

        public static final int SWITCH_LOGIN_SUCCESS = 9;                // 切换账号成功回调
        public static final int SWITCH_LOGIN_FAILE = 10;                // 切换账号失败回调
        public static final int SWITCH_LOGIN_CANCLE = 11;                // 切换账号取消回调


    }

    /**
     * Opens webview type 10 only when an auth code is found and the user is logged in. Otherwise a
     * localized toast is shown.
     */
    public void deleteAccount(Map<String, String> paramMap) {
        String authCode = "";
        try {
            String giant_uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            authCode = DBManager.getInstance(mActivity).queryAuthCode(giant_uid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant", "doUserCenter异常 : " + e.toString());
        }

        if (!TextUtils.isEmpty(authCode) && IZTLibBase.getInstance().isLogined()) {
            GiantUtil.gotoWebviewAc(mActivity, "", 10, authCode, mInvocation);
        } else {
            ToastUtils.showToast(mActivity, ResourceUtil.getStringIdForSDKLanguage(mActivity, "evvenia_base_string_logout_status_tips"), 0);
        }
    }
    /* *
     * 开启Tap用户动态
     * @param params
     *
     * */

    public void openTapMoment(Map<String, String> params) {
        // The class and method are looked up by name at runtime, so this file has no compile-time
        // dependency on that platform class.
        ReflectUtils.reflect("com.evvenia.gup.sharesdk.taptap.MPlatformTapTap").method("openTapMoment", params, IZTLibBase.getInstance().getActivity());
    }
    /**
     * 获取内测资格
     * @param paramMap
     */
    public void getTestQualification(Map<String, String> paramMap) {
        // Invoked by name like openTapMoment, but only the parameter map is passed, with no
        // activity.
        ReflectUtils.reflect("com.evvenia.gup.sharesdk.taptap.MPlatformTapTap").method("getTestQualification", paramMap);
    }

    /**
     * 一键登录或注册
     */
    public static void QuickPhoneLogin(Map<String, String> paramMap) {
        // Code 1000 means the operator token is ready. The token and the manifest app id are sent
        // to oneKeyLogin under type "1001". On any other code, the JSON result is rewritten as
        // innerDesc and innerCode, for example {"innerDesc":"x","innerCode":"7"} becomes "x（7）".
        // That text is only logged, and no message goes back to the game.
        try {
            GAOneKeyLoginManager.loginAuth(new IGACommonListener() {
                @Override
                public void onFinished(int actionId, int resultCode, String result) {
                    String accessToken = "";
                    if (1000 == resultCode) {
                        GiantSDKLog.getInstance().i("OneKeyLoginActivity:loginAuth-success");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            accessToken = jsonObject.optString("token");
                            String appId = ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext(), "EVVENIA_ONEKEY_LOGIN_APPID");
                            new OneKeyLoginPresenter().oneKeyLogin(GiantInvocation.INTERFACE, "1001", appId, accessToken);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            result = jsonObject.optString("innerDesc") + "（" + jsonObject.optString("innerCode") + "）";
                        } catch (Throwable throwable) {
                        }
                        GiantSDKLog.getInstance().i("QuickPhoneLogin:loginAuth-failed" + result);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 一键绑定手机号
     */
    public void QuickPhoneBind() {
        // Gets the operator token the same way as QuickPhoneLogin, then binds it to the current
        // account. The request header carries the current auth code, and results arrive in
        // responseCallback. Failures other than code 1000 are only logged.
        try {
            GAOneKeyLoginManager.loginAuth(new IGACommonListener() {
                @Override
                public void onFinished(int actionId, int resultCode, String result) {
                    String accessToken = "";
                    if (1000 == resultCode) {
                        GiantSDKLog.getInstance().i("OneKeyLoginActivity:loginAuth-success");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            accessToken = jsonObject.optString("token");
                            String appId = ManifestMetaData.getMetadata(IZTLibBase.getInstance().getContext(), "EVVENIA_ONEKEY_LOGIN_APPID");
                            String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                            Map<String, Object> map = GiantRequest.requestHeader(DBManager.getInstance(mActivity).queryAuthCode(uid));
                            ThirdBindApi.mobileFlashBindings(mActivity, "1001", appId, accessToken, "", map, responseCallback);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            result = jsonObject.optString("innerDesc") + "（" + jsonObject.optString("innerCode") + "）";
                        } catch (Throwable throwable) {
                        }
                        GiantSDKLog.getInstance().i("QuickPhoneBind:loginAuth-failed" + result);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 携带验证码的手机绑定
     * @param params
     */
    public void bindPhoneByCode(String params, String params2, String code) {
        // params, params2 and code are passed unchanged to mobileBindings, along with the header
        // built from the current account's auth code.
        try {
            String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            Map<String, Object> map = GiantRequest.requestHeader(DBManager.getInstance(mActivity).queryAuthCode(uid));
            ThirdBindApi.mobileBindings(mActivity, params, params2, code, map, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant", "bindPhoneByCode异常 : " + e.toString());
        }
    }

    /**
     * An empty uid or an empty account list sends -1 with a text. Otherwise the row is deleted. If
     * it was the current account, the account in preferences is cleared as well. A uid with no
     * matching row sends nothing.
     */
    public void deleteAccountByUid(String uid) {

        GiantSDKLog.getInstance().d(LOGTAG, "GiantSdkApideleteAccountByUid, uid = " + uid);

        try {
            if (TextUtils.isEmpty(uid)) {
                ZTLibGiant.sendGiantMessage(-1, "uid不能为空");
                return;
            } else {
                List<AccountBean> list = DBManager.getInstance(mActivity).queryAll();
                if (list == null || list.size() <= 0) {
                    GiantSDKLog.getInstance().d(LOGTAG, "GiantSdkApideleteAccountByUid, account list is Null");
                    ZTLibGiant.sendGiantMessage(-1, "帐号列表为空");
                } else {
                    GiantSDKLog.getInstance().d("uid= " + uid);
                    DBManager.getInstance(mActivity).deleteByUID(uid);
                    String localUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                    if (uid.equals(localUid)) {
                        //同时删除内存中的帐号信息
                        GiantUtil.saveAccountIntoSPNull(mActivity);
                    }
                }
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().e("delete exception ");
        }
    }

    public void sendMobileCode(String mobile, String mobileType, Map<String, String> params) {
        // Switches to INTERFACE mode. A null params map, or one without nationCode, leaves the
        // nation code as "" or null for the presenter.
        mInvocation = GiantInvocation.INTERFACE;
        ZTGiantCommonUtils.ZTLog.d("mobile = " + mobile);
        String nationCode = "";
        if (params != null) {
            try {
                nationCode = params.get("nationCode");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new LoginRegisterPresenter().getVerifierCode(GiantInvocation.INTERFACE, mobile, mobileType, nationCode);


    }

    /**
     * 接口登录
     *
     * @param params
     */
    public void login(int loginType, final Map<String, String> params) {
        Log.i(TAG, "type=" + loginType);
        mInvocation = GiantInvocation.INTERFACE;
        ZTBuriedPoint.sdkBuriedPointCallLogin("login", loginType + "", "");
        String loginString = IZTLibBase.getUserInfo().get("config.login.third");
        if ("1".equals(loginString)) {
            loginByType(loginType,params);
        } else {
            String loginInterfaceType = IZTLibBase.getUserInfo().get("config.login_interface_type");
            if (!TextUtils.isEmpty(loginInterfaceType) && "1".equals(loginInterfaceType)) {
                //按uid查找本地authCode自动登录
                if (params != null) {
                    String uid = params.get("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        String queryAuthCode = DBManager.getInstance(mActivity).queryAuthCode(uid);
                        if (!TextUtils.isEmpty(queryAuthCode)) {
                            new AccountSwitchPresenter().autoLoginAuth(GiantInvocation.INTERFACE,queryAuthCode,null,null);
                            return;
                        }
                    }
                }
                loginByType(loginType,params);
            } else {
                String queryAuthCode = DBManager.getInstance(mActivity).queryAccountByType(loginType + "");
                if (TextUtils.isEmpty(queryAuthCode)) {
                    loginByType(loginType,params);
                } else {
                    new AccountSwitchPresenter().autoLoginAuth(GiantInvocation.INTERFACE,queryAuthCode,null,null);
                }
            }
        }
    }

    /**
     * params must be non-null for overseas type 1 and for types 1 and 2, since their values are
     * read without a null check. Overseas type 1 needs type "captcha" or "password". Type 100
     * reuses the last stored account, type 31 sets silent login from isSilentlyLogin, and every
     * other type starts third-party authorization.
     */
    private void loginByType(int type, final Map<String, String> params){
        GiantSDKLog.getInstance().d(TAG,"loginByType,type:"+type);
        //海外版本类型1为邮箱登录
        if (ZTGiantTools.isOverseas() && 1==type){
            String account = params.get("account");
            String password = params.get("password");
            String mailLoginType = params.get("type");
            if (TextUtils.isEmpty(mailLoginType)){
                GiantSDKLog.getInstance().i(TAG,"loginByType,mailLoginType error:"+mailLoginType);
            }else {
                if ("captcha".equals(mailLoginType)){
                    EmailNoUiModel.getSingle().mailCaptchaLogin(account, password);
                }else if ("password".equals(mailLoginType)){
                    EmailNoUiModel.getSingle().mailPassWordLogin(account, password);
                }else {
                    GiantSDKLog.getInstance().i(TAG,"loginByType,param null,account:"+
                            account+",mailLoginType:"+mailLoginType);
                }
            }
            return;
        }
        if (1 == type || 2 == type) {
            String account = params.get("account");
            String password = params.get("password");
            if (type == 1) {
                new LoginRegisterPresenter().passportLogin(GiantInvocation.INTERFACE,account,password,null,null,null,null);
            } else {
                Log.i(TAG, "2");
                String nationCode = "";
                if (params != null) {
                    try {
                        nationCode = params.get("nationCode");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new LoginRegisterPresenter().mobileRegister(GiantInvocation.INTERFACE,account,password,nationCode,null);
            }
        } else if (100 == type) {//用本地最后一个账号的authCode登录
            List<AccountBean> accountList = DBManager.getInstance(mActivity).queryAll();
            // Uses the auth code of the last stored row. For rows [A, B, C] with C holding an auth
            // code, C logs in. If the list is empty or that code is empty, -1 is sent.
            if (accountList.size() > 0 && !TextUtils.isEmpty(accountList.get(accountList.size() - 1).getAuthCode())) {
                String queryAuthCode = accountList.get(accountList.size() - 1).getAuthCode();
                new AccountSwitchPresenter().autoLoginAuth(GiantInvocation.INTERFACE,queryAuthCode,null,null);
                GiantSDKLog.getInstance()
                        .d(LOGTAG, "GiantSdkApilogin()  authcode login");
            } else {
                GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApilogin()  Account not exist");
                ZTLibGiant.sendGiantMessage(-1, "登录出错");
            }
        }
        else if (31 == type) {//TapTap登录
            try {
                String isSilentlyLogin = params != null ? params.get("isSilentlyLogin") : "0";
                if (TextUtils.equals("1", isSilentlyLogin)){
                    GAShareType.IsSilentlyLogin = true;
                }else {
                    GAShareType.IsSilentlyLogin = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            MShareSDK.getInstance().doLogin(mActivity, GAShareType.getLoginTagByActionId(type), mMShareSDKCallback);
        }
        else {//第三方api login
            ThirdLoginApi.authorizedLogin(mActivity, type, mMShareSDKCallback);
        }
    }
    /**
     * 获取已经保存的账号信息
     *
     * @return 用户信息的JSON字符串
     */

    public String getGaAccountList() {
        // Returns "" when no INTERFACE accounts are stored. Otherwise Gson serializes the whole
        // account list as one JSON array.
        mInvocation = GiantInvocation.INTERFACE;
        String result = "";
        List<AccountBean> list = DBManager.getInstance(mActivity).queryAll(GiantInvocation.INTERFACE);
        if (list != null && list.size() > 0) {
            Gson gson = new Gson();
            result = gson.toJson(list);
        }
        return result;
    }


    public String provisionAndPolicy() {
        return GiantConsts.WebViewUrl.URL_LICENSE;
    }

    public void initSound() {
        try{
            // Created only for overseas builds, and only when config_click_sound is not exactly
            // "0". A missing setting therefore leaves the click sound on.
            if(ZTGiantTools.isOverseas() && !TextUtils.equals(IZTLibBase.getUserInfo().get("config_click_sound"),"0")){
                soundPool = new SoundPool.Builder().build();
                soundID = soundPool.load(mActivity, ResourceUtil.getRawId(mActivity,"giant_btn_click"), 1);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void playSound(){
        try{
            // Retries initSound when no pool exists. Where initSound still creates none, the play
            // call throws inside the try, so nothing plays and no error reaches the caller.
            if(soundPool==null){
                initSound();
            }
            soundPool.play(soundID, 1, 1, 0, 0, 1);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void forgotPassword() {

    }
}
