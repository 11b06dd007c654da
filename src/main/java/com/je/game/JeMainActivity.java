package com.je.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.galbevel.sdk.GiantSDKWrapper;
import com.je.config.AppLibConstants;
import com.je.config.GameConstants;
import com.je.config.JePermissions;
import com.je.download.DownloadFileService;
import com.je.download.DownloadFileUInterface;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.je.natives.barcode.activity.BarcodeActivity;
import com.je.natives.bugreport.BuglyInitiator;
import com.je.natives.deviceinfo.CheckVirtual_T1;
import com.je.natives.deviceinfo.SignalAndBatteryManager;
import com.je.natives.net.Tracert;
import com.je.natives.permission.JePermissionsManager;
import com.je.natives.permission.PermissionPageManagement;
import com.je.natives.photos.PromptPhotoPickerManager;
import com.je.natives.photos.TakePhotoHelper;
import com.je.natives.photos.TakePhotoManager;
import com.je.natives.ui.webview.GuideWebActivity;
import com.je.natives.ui.webview.GuideWebActivityTranslucent;
import com.je.sdks.SdkConstants;
import com.je.sdks.adsmob.MobileAdsManager;
import com.je.sdks.adsmob.MobileInterstitialAdsManager;
import com.je.sdks.amp.AmapInfoUtils;
import com.je.sdks.applovin.ApplovinManager;
import com.je.sdks.facebook.FacebookManager;
import com.je.sdks.getui.GetuiEventManager;
import com.je.sdks.google.GoogleManager;
import com.je.sdks.social.FileProviderUtil;
import com.je.util.AppConfigReader;
import com.je.util.AppUtils;
import com.je.util.HardwareUtils;
import com.je.util.MarketUtils;
import com.je.util.NotificationUtils;
import com.je.util.SharePreferenceUtils;
import com.je.util.SystemUtils;
import com.je.util.UnityAssetsLoader;
import com.unity3d.player.JeBaseUnityPlayerActivity;
import com.unity3d.player.R;
import com.quadania.mobileappsdk.common.ZTBaseApplication;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class JeMainActivity extends JeBaseUnityPlayerActivity implements AudioManager.OnAudioFocusChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {

    public static JeMainActivity Instance;
    public static Context contextNow;
    protected AssetManager assetManager;
    private static JeMainActivity m_CurrentActivity;
    protected AssetManager m_AssetManager;
    private Bundle m_savedInstanceState;
    private SharedPreferences m_SharedPreferences = null;
    private boolean m_bVideoEndCallBack = false;
    private boolean m_isLicenseDialog = false;
    private boolean bEnableAppEnvInit = false;
    private static String TAG = "Unity [JeMainActivity]";
    private static String apkDownloadURL = "";
    private String actionUriParams = "";
    private boolean IsUnityPause = true;
    private final String buglyAppId = "YOUR_BUGLY_APP_ID";
    private String payload = null;
    private String awakeGameUrlParastr = null;
    int GetPoiSearch_page = 0;
    int GetPoiSearch_num = 0;
    String GetPoiSearch_types = "";

    // Load the native libraries when the class is initialized.
    static {
        LogHelper.i(TAG, "Memory 1 " + getPssTotalImmediately() + " kb");
        // Libraries load once per process, when the class is first initialised, before any
        // instance exists. PSS is logged before and after to show their memory cost.
        System.loadLibrary(AppLibConstants.LIB_GNATIVEKIT);
        System.loadLibrary(AppLibConstants.LIB_Bootstrap);
        LogHelper.i(TAG, "Memory .. DelayWG " + getPssTotalImmediately() + " kb");
    }

    public JeMainActivity() {
        // Unity start is deferred from construction. It only begins once StartUnity is called,
        // from CheckVersion or UseUnityDefaultSplashBeginUnity.
        super.DelayStartUnity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the launch counter and the default preference store are
        // ready before the base activity starts. onStop lowers the same counter again, so it
        // counts creates not yet balanced by a stop.
        m_savedInstanceState = savedInstanceState;
        m_SharedPreferences = getSharedPreferences(GameConstants.PREFKEY_VERSIONUPDATESTATE, MODE_PRIVATE);
        SharePreferenceUtils.setDefaultPreference(this, m_SharedPreferences);
        int nUserLaunchTimes = SharePreferenceUtils.getPrefInt(GameConstants.PREFKEY_USER_LANUCH_TIMES, 0);
        // Counter in the "VersionUpdateState" file. It is raised once per create here and lowered
        // once per stop in ClearVersionUpdate, never below 0. Several stops after one create leave
        // it at 0, not negative.
        SharePreferenceUtils.setPrefInt(GameConstants.PREFKEY_USER_LANUCH_TIMES, nUserLaunchTimes + 1);
        super.onCreate(savedInstanceState);
        m_CurrentActivity = this;
        SetAssetManager();
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        new DeleteShaderCacheTask().execute();
        checkNeedExtratResource();
        JeVideoView.getInstace().openSplashVideo(this);
        SetUrlAwakeAppInfo(getIntent());
        initGetAction();


    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "=========== onNewIntent  =========== bEnableAppEnvInit :" + bEnableAppEnvInit);
        GiantSDKWrapper.onNewIntent(intent);
        SetUrlAwakeAppInfo(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        GiantSDKWrapper.onStart();
        LogHelper.logD("onStart ");
        try {
            // When the application reports a non-zero app count, the base resume and focus-gained
            // paths are replayed from onStart. Any Throwable here is logged so onStart still
            // finishes.
            if (ZTBaseApplication.getInstance().getAppCount() > 0) {
                LogHelper.logD("ZTBaseApplication  onResume");
                super.onResume();
                super.onWindowFocusChanged(true);
            } else {
                LogHelper.logD("onStart else ");
            }
        } catch (Throwable t) {
            LogHelper.logD("application no config!");
        }
        //更新个推前后台状态信息
        GetuiEventManager.Instance().setFrontBackState(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GiantSDKWrapper.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // IsUnityPause works as a one-shot. openWebView clears it so the player keeps running
        // under the translucent web view, and the next pause sets it back to true without pausing
        // Unity.
        if (IsUnityPause && mUnityPlayer != null) {
            mUnityPlayer.pause();
        } else {
            IsUnityPause = true;
        }

        GiantSDKWrapper.onPause();
        try {
            // Mirrors onStart: focus loss is forwarded to the base class only when the application
            // reports no running apps.
            if (ZTBaseApplication.getInstance().getAppCount() == 0) {
                super.onWindowFocusChanged(false);
            }
        } catch (Throwable t) {
            LogHelper.logE("application no config!");
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        GiantSDKWrapper.onResume();
    }

    @Override
    public void onStop() {
        ClearVersionUpdate();
        LogHelper.i(TAG, "ClearVersionUpdate : onStop END");
        super.onStop();
        GiantSDKWrapper.onStop();

        //更新个推前后台状态信息
        GetuiEventManager.Instance().setFrontBackState(false);
    }

    @Override
    public void onDestroy() {
        LogHelper.i(TAG, "JeMainActivity onDestroy");
        super.onDestroy();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Drops any audio focus this activity holds as listener.
        am.abandonAudioFocus(this);
        GiantSDKWrapper.onDestroy();
        GetuiEventManager.Instance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the running-critical trim level frees Unity memory; other levels are just passed to
        // the base class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GiantSDKWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.d(TAG, "=========== onConfigurationChanged  =========== bEnableAppEnvInit :" + bEnableAppEnvInit);
        GiantSDKWrapper.onConfigurationChanged(configuration);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.d(TAG, "=========== onSaveInstanceState  =========== bEnableAppEnvInit :" + bEnableAppEnvInit);
        GiantSDKWrapper.onSaveInstanceState(bundle);
    }

    @Override
    public void StartUnity() {
        super.StartUnity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogHelper.d(TAG, "=======  onActivityResult  requestCode: " + requestCode + " resultCode:" +  resultCode);
        try {
            GiantSDKWrapper.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }

        // 扫码结果
        if (resultCode == 100) {
            Bundle bundle = data.getExtras();
            // width and height are read but not used; only "result" is passed on to Unity.
            bundle.getInt("width");
            bundle.getInt("height");
            String result = bundle.getString("result");
            if (result != null) {
                handleResult(result);
            } else {
                Toast.makeText(this, "扫描失败", Toast.LENGTH_LONG).show();
            }
        }

        // Google 请求码
        if (requestCode == 9001
                || requestCode == 9002
                || requestCode == 9003
                || requestCode == 5001
        ) {
            GoogleManager.Instance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 8001
                || requestCode == 8002
                || requestCode == 8003
                || requestCode == 64206
        ) {
            // Facebook 请求码
            FacebookManager.Instance().onActivityResult(requestCode, resultCode, data);

        } else {
            //照相机拍照
            TakePhotoHelper.onActivityResult(this, requestCode, resultCode, data);
        }
        PromptPhotoPickerManager.getInstance(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The permission manager sees every result first, before the SDK wrapper and the
        // per-request dialogs below.
        JePermissionsManager.Instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.i(TAG, "onRequestPermissionsResult code " + requestCode);
        if (requestCode == 100) {
            // grantResults[0] is read only when permissions is non-empty, and only for request
            // code 100, where the outcome is just logged.
            if (permissions != null && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                LogHelper.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
            } else {
                // Permission Denied
                LogHelper.i(TAG, "onRequestPermissionsResult  permission denied, boo! Disable the");
            }
        }

        try {
            GiantSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
        }

        LogHelper.logD("======== [onRequestPermissionsResult] requestCode:" + requestCode);
        // The checks use contextNow, which is set in initPlugins. Any exception here is swallowed,
        // so no dialog appears in that case.
        try {
            // Re-checks the actual permission state rather than grantResults. Camera granted
            // starts the scanner; for the other codes a denial opens a dialog whose positive
            // button calls JumpPermissionPage.
            if (requestCode == JePermissions.REQUEST_CODE_PERMISSION_CAMERA) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startBarcode();
                } else {
                    OpenAlertDialog("相机权限", "需要使用相机才能扫描二维码");
                }

            } else if (requestCode == JePermissions.REQUEST_CODE_PERMISSION_READ_CONTACTS) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    OpenAlertDialog("通讯录权限", "快速添加你的通讯录好友");
                }

            } else if (requestCode == JePermissions.REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETGPS) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    OpenAlertDialog("定位权限", "快速定位你的当前所在地，参与游戏玩法");
                }

            } else if (requestCode == JePermissions.REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETPOI) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    OpenAlertDialog("定位权限", "快速定位你的当前所在地，参与游戏玩法");
                }

            } else if (requestCode == JePermissions.REQUEST_CODE_PERMISSION_RECORD_AUDIO_MIC) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    OpenAlertDialog("麦克风权限", "需要使用麦克风才能和他人进行音频通话");
                }

            } else if (requestCode == JePermissions.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE_APPINSTALL) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadAppTask(apkDownloadURL);
                }

            } else if (requestCode == JePermissions.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    OpenAlertDialog("存储权限", "需要使用存储才能使用对应功能");
                }

            }

        } catch (Exception e) {
        }
    }

    private static int getPssTotalImmediately() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return info.getTotalPss();
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void InitAppEnv(Bundle savedInstanceState) {
        Log.d(TAG, "=========== InitAppEnv  ===========");
        bEnableAppEnvInit = true;
    }


    public void checkNeedExtratResource() {
        // Set to true before the handler starts, so CheckVersion sees patching in progress even if
        // the check has not yet begun. The listener clears it and stores the outcome in
        // m_NativePatch.
        m_NativeIsPatching = true;
        JePatchsHandler assetsHandler = new JePatchsHandler();
        assetsHandler.onPatchListener(this, new JePatchsHandler.PatchListener() {
            @Override
            public void onFinsh(boolean result) {
                m_NativePatch = result;
                m_NativeIsPatching = false;
                LogHelper.d(TAG, String.format("=== 检查是否要解压资源 CheckNeedExtratResource : %s", result));
            }
        });
    }

    public void videoPlayEndCallBack() {
        m_bVideoEndCallBack = true;
        InitAppEnv(m_savedInstanceState);
        // Uses this activity's private preferences, not the "VersionUpdateState" file. On first
        // run the policy dialog is shown on the UI thread. Later runs call CheckVersion directly
        // on the calling thread.
        m_isLicenseDialog = getPreferences(MODE_PRIVATE).getBoolean("permissions_clicked", false);

        LogHelper.d(TAG, "VideoPlayEndCallBack m_isLicenseDialog : " + m_isLicenseDialog);
        if (m_isLicenseDialog) {
            CheckVersion();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPolicyDiaglog();
                }
            });
        }
    }

    private void showPolicyDiaglog() {
        PolicyDiaglog.show(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is stored on any dismissal, so after one dismissal the dialog is
                // skipped on later launches.
                getPreferences(MODE_PRIVATE).edit().putBoolean("permissions_clicked", true).apply();

                LogHelper.i(TAG, String.format("PolicyDiaglog Ondismiss Thread id: %s  m_isLicenseDialog :%s", Thread.currentThread().getId(), m_isLicenseDialog));
                CheckVersion();
            }
        });
    }


    private boolean isShowInitGamePermission() {
        // A negative stored timestamp turns the prompt off for good. 0, the default, always passes
        // the day check.
        long preTimeStamp = SharePreferenceUtils.getPrefLong(GameConstants.PREFKEY_IS_SHOW_INIT_PERMISSION, 0L);
        if (preTimeStamp < 0) {
            return false;
        }

        long currentTimeStamp = System.currentTimeMillis();
        // Whole days by integer division of the milliseconds. Example: 47 hours since the last
        // prompt gives 1, so false; 48 hours gives 2, so true, and the new time is stored.
        long diffDay = (currentTimeStamp - preTimeStamp) / 86400000L;
        LogHelper.d(TAG, "IsShowInitGamePermission  currentTimeMillis : " + currentTimeStamp + " diff: " + diffDay);
        if (diffDay < 2) {
            return false;
        }

        SharePreferenceUtils.setPerfLong(GameConstants.PREFKEY_IS_SHOW_INIT_PERMISSION, currentTimeStamp);
        return true;
    }


    private void CheckVersion() {
        // Waits one fixed 3000 ms if the resource check is still running. The flag is not read
        // again, so Unity starts whether or not patching has finished by then.
        if (m_NativeIsPatching) { // 等待资源解压检查
            try {
                LogHelper.i(TAG, "CheckVersion  Thread.sleep(3000)");
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }

        }

        // Order matters: push SDK, then the Unity player, then the remaining plugins. initPlugins
        // is what assigns contextNow and Instance.
        GetuiEventManager.Instance().initSdk(this);
        LogHelper.i(TAG, "CheckVersion  StartUnity");
        this.StartUnity();

        initPlugins();
    }

    public void ClearVersionUpdate() {
        int nUserLaunchTimes = SharePreferenceUtils.getPrefInt(GameConstants.PREFKEY_USER_LANUCH_TIMES, 0);

        LogHelper.i(TAG, "ClearVersionUpdate : GetPreferencesInt:" + nUserLaunchTimes);

        if (nUserLaunchTimes > 0) {
            SharePreferenceUtils.setPrefInt(GameConstants.PREFKEY_USER_LANUCH_TIMES, nUserLaunchTimes - 1);
        }
    }

    private void CheckUnityShaderCache() {
        LogHelper.d(TAG, "====================== CheckUnityShaderCache ======================");
        JeGameUtility.CheckUnityShaderCache(this, m_SharedPreferences);
    }

    public void UseUnityDefaultSplashBeginUnity() {
        LogHelper.d(TAG, "UseUnityDefaultSplashBeginUnity");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "in UseUnityDefaultSplash run");
                // Starts Unity without the policy dialog and version path, and only when the
                // player exists. Unity is then told the native video has ended.
                if (mUnityPlayer != null) {
                    m_bVideoEndCallBack = true;
                    StartUnity();
                    CallUnityHelper.getInstance().NativeCallBack("NativeVideoPlayEnd", "");

                }
            }
        });
    }

    public void SetAssetManager() {
        m_AssetManager = getAssets();

    }

    public boolean CheckAssetExist(String pathInAsset) {
        Boolean isAssetExist = false;
        try {
            isAssetExist = JeGameUtility.IsExistAppAsset(pathInAsset, m_AssetManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAssetExist;
    }

    public void applicationQuit() {
        LogHelper.i(TAG, "applicationQuit");
        JeGameUtility.ExitApp();
    }

    public boolean isInstalledLaunch() {
        return isInstalledLaunch;
    }

    public String onGetAwakeGameUrlInfo() {
        // Consume-once. The pending "jumpType_jumpValue" string is returned a single time and then
        // cleared; returns null when nothing is pending.
        String url_paramstr = this.awakeGameUrlParastr;
        if (url_paramstr != null) {
            //clear up
            this.awakeGameUrlParastr = null;
        }
        return url_paramstr;
    }

    public void SetUrlAwakeAppInfo(Intent intent) {
        if (intent != null) {
            // payload is replaced on every intent, and becomes null when the extra is absent.
            this.payload = intent.getStringExtra("payload");
            Log.d(TAG, "= ======= = payload = " + payload);

            Uri uri = intent.getData();
            if (uri != null) {
                // Both query parameters must be present. Example: jumpType=shop&jumpValue=12
                // stores "shop_12". If either is missing, any earlier pending value is kept.
                if (uri.getQueryParameter("jumpType") != null && uri.getQueryParameter("jumpValue") != null) {
                    String url_paramstr = uri.getQueryParameter("jumpType") + "_" + uri.getQueryParameter("jumpValue");
                    this.awakeGameUrlParastr = url_paramstr;
                    Log.d(TAG, "=========== jumpType_jumpValue :" + awakeGameUrlParastr);
                }

            }
        }
    }

    public String getCPUName() {
        String str = "";
        try {

            str = HardwareUtils.getHardWare();

        } catch (Exception e) {
            LogHelper.logD(e.toString());
        }
        LogHelper.logD("os cpu:" + str);
        return str;
    }

    public int getCPUNumber() {
        int num = 0;
        try {

            num = HardwareUtils.getNumberOfCPUCores();

        } catch (Exception e) {
            LogHelper.logD(e.toString());
        }
        LogHelper.logD("os cpu num:" + num);
        return num;
    }


    public String getCPUABI() {
        String abi = HardwareUtils.getCPUABI();
        LogHelper.logD("cpuabi:" + abi);
        return abi;
    }

    public int getOSBuildVersion() {
        int num = Build.VERSION.SDK_INT;
        LogHelper.logD("os ver:" + num);
        return num;
    }

    private void initPlugins() {
        initGoogle();
        initFacebook();

        initTwitter();
        initTapTap();
        GiantSDKWrapper.init(this);
        MobileAdsManager.Instance().init_sdk(this);
        MobileInterstitialAdsManager.Instance().init_sdk(this);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Applovin init is posted 3000 ms after the other plugins.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                ApplovinManager.Instance().init_sdk(JeMainActivity.this);
            }
        };
        //3秒后执行Runnable中的run方法
        handler.postDelayed(runnable, 3000);


        try {
            // contextNow, Instance and assetManager stay null until this point. Methods that use
            // contextNow rely on initPlugins having run first.
            contextNow = getApplicationContext();
            Instance = this;
            assetManager = getAssets();
            initBugly();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void initBugly() {
        // Crash reporting starts only when the app versionName is at least 1.0.1.
        if (!isCanCallAction("1.0.1")) {
            return;
        }
        try {
            LogHelper.logD("============= initReport Id:" + buglyAppId);
            BuglyInitiator.initCrashReport(buglyAppId, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initGetAction() {
        if (!isCanCallAction("1.0.1")) {
            return;
        }
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Only ACTION_VIEW intents with data are taken. The whole URI string is kept for
                // getActionUriParmams and also sent to Unity.
                if (action != null && Intent.ACTION_VIEW.equals(action)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        actionUriParams = uri.toString();
                        LogHelper.logD("SetActionUriParmamsuri: " + uri.toString());

                        CallUnityHelper.getInstance().CallBack("SetActionUriParmams", actionUriParams);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the first three dot-separated numeric parts of versionName against legalVer.
     * Example: "1.2.0" vs "1.0.1" gives true (minor 2 > 0); "1.0.0" gives false (patch 0 < 1). A
     * version with fewer parts than legalVer, or a non-numeric part, gives false; the parse error
     * is caught.
     */
    private boolean isCanCallAction(String legalVer) {
        boolean isCanCall = false;
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            version = pInfo.versionName;
            // The limit equals the string length, which is never below the number of parts. It has
            // no cutting effect, but unlike split without a limit it keeps trailing empty parts.
            String[] temp_Version = version.split("\\.", version.length());
            String[] temp_Legal = legalVer.split("\\.", legalVer.length());
            if (temp_Version.length >= temp_Legal.length) {
                if (Integer.parseInt(temp_Version[0]) > Integer.parseInt(temp_Legal[0])) {
                    isCanCall = true;
                } else if (Integer.parseInt(temp_Version[0]) == Integer.parseInt(temp_Legal[0])) {
                    if (Integer.parseInt(temp_Version[1]) > Integer.parseInt(temp_Legal[1])) {
                        isCanCall = true;
                    } else if (Integer.parseInt(temp_Version[1]) == Integer.parseInt(temp_Legal[1])) {
                        if (Integer.parseInt(temp_Version[2]) >= Integer.parseInt(temp_Legal[2])) {
                            isCanCall = true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogHelper.logD("isCanCallAction: " + isCanCall + " version: " + version + " legalVer: " + legalVer);

        return isCanCall;
    }

    public String getChannelInfo() {
        String channel = AppConfigReader.getMetadata(this, "GAME_CHANNEL", String.class);
        LogHelper.log("============  channel :" + channel);
        return channel;
    }

    public String getActionUriParmams() {
        try {
            return actionUriParams;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public void pasteToBoard(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ClipboardManager clipboard = (ClipboardManager) contextNow.getSystemService(CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("", content);
                clipboard.setPrimaryClip(clip);
            }
        });

    }

    // Paste
    public String getClipBoard() {
        final ClipboardManager clipboard = (ClipboardManager) contextNow.getSystemService(CLIPBOARD_SERVICE);
        String resultString = "";
        if (clipboard != null) {
            try {
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                    CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                    resultString = String.valueOf(text);
                    // Empty text is reported as "", the same as having no clip.
                    if (!resultString.isEmpty()) {
                        return resultString;
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

        }
        return "";
    }

    /**
     * 检查自定义资源权限
     *
     * @param permissions 组合权限字符串 以;分割
     */
    public void checkCustomPermissions(String permissions) {
        // Expects ';'-separated permission names, e.g. "A;B" requests two. An empty string
        // requests nothing. Results arrive under REQUEST_CODE_PERMISSION_NOTAERT.
        if ("".equals(permissions)) {
            return;
        }

        String[] permissionsString;
        if (permissions.contains(";")) {
            permissionsString = permissions.split(";");

        } else {
            permissionsString = new String[]{permissions};
        }
        try {
            ActivityCompat.requestPermissions(this, permissionsString, JePermissions.REQUEST_CODE_PERMISSION_NOTAERT);
        } catch (Exception e) {
        }
    }

    public void takePhoto(String reqtype, int canvasWidth, int canvasHeight, String path, int quality, int photoType) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // From API 33 image reads need READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            LogHelper.logD("======= Build.VERSION.SDK_INT >=33:" + Build.VERSION.SDK_INT);
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            LogHelper.logD("======= Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        }
        JePermissionsManager.Instance().bindPermission(this, permissions);
        if (!JePermissionsManager.Instance().checkPermission()) {
            String title = getString(R.string.permission_take_photo_title);
            String content = getString(R.string.permission_take_photo_content);
            String deny = getString(R.string.permission_take_photo_deny);
            String action = String.format("i_%s", "takePhoto");
            // Both callbacks are empty, so granting does not start the photo flow. The caller has
            // to call takePhoto again once the permission is held.
            Runnable ok = () -> {
            };
            Runnable cancel = () -> {
            };
            JePermissionsManager.Instance().requestPermissionsTopUI(title, content, deny, action, ok, cancel);
        } else {
            runOnUiThread(() -> startTakePhoto(reqtype, canvasWidth, canvasHeight, path, quality, photoType));
        }
    }

    private void startTakePhoto(String reqtype, int canvasWidth, int canvasHeight, String path, int quality, int photoType) {
        PromptPhotoPickerManager picker = PromptPhotoPickerManager.getInstance(this);
        picker.setCurrentActivity(this);
        picker.openPhotoPicker(new PromptPhotoPickerManager.PhotoPickerCallback() {
            public void onPhotoSelected(String photoPath, Uri uri) {
                TakePhotoManager.getInstance().startTakePhoto(getApplicationContext(), uri, photoPath, reqtype, canvasWidth, canvasHeight, path, quality, photoType, true);
            }
            public void onPhotoSelectionCancelled() {
            }
            public void onPhotoSelectionError(String error) {
                LogHelper.logE(error);
            }
        });
    }

    private void startBarcodeActivity() {
        Intent intent = new Intent(this, BarcodeActivity.class);
        // Request code 100 pairs with the result-code-100 branch in onActivityResult.
        startActivityForResult(intent, 100);
    }

    private void handleResult(final String resultContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallUnityHelper.getInstance().CallBack("BarcodeResult", resultContent);
            }
        });
    }

    public void startAppAction(String strURL, String tip) {
        Uri uri = Uri.parse(strURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager manager = getPackageManager();
        // With no activity able to handle the URI, a toast is shown instead of starting it: the
        // given tip, or the default string when tip is null or empty.
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos.isEmpty()) {
            String text = (tip == null || tip.isEmpty()) ? getString(R.string.tip_not_install_app) : tip;
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        } else {
            LogHelper.log("startAppAction :" + strURL);
            startActivity(intent);
        }
    }

    public void jumpToAppScore() {
        String channel = getChannelInfo();
        // "google" uses in-app review. "official", "beta" and "test" show a rating prompt. Other
        // channels do nothing.
        if ("google".equals(channel)) {

            MarketUtils.inAppReviewGooglePlay(m_CurrentActivity, contextNow);


        } else if ("official".equals(channel) || "beta".equals(channel) || "test".equals(channel)) {
            String tips = "Like our app? Please rate us!";
            String positiveButton = "Go to Rating";
            String negativeButton = "Cancel";
            String title = "Rating";
            MarketUtils.jumpGoogleAppScoreByTip(this, title, tips, positiveButton, negativeButton);
        }
    }

    public void installAPK(String apkfilePath) {
        LogHelper.logD("installAPK :" + apkfilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From API 26 installing needs the unknown-sources grant. Without it the user is sent
            // to the settings screen and the install is not retried here; the caller must call
            // again.
            if (getPackageManager().canRequestPackageInstalls()) {
                startInstallAPK(apkfilePath);
            } else {
                String bodyText = getString(R.string.tip_install_unknown_app);
                Toast.makeText(contextNow, bodyText, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                // NEW_TASK is needed because the activity is started from the application context,
                // not this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextNow.startActivity(intent);
            }

        } else {
            startInstallAPK(apkfilePath);
        }
    }

    public void installAPKNative(String apkURL) {
        LogHelper.logD("installAPKNative :" + apkURL);
        // Kept in a static field so the URL remains available after the write-permission request
        // returns.
        JeMainActivity.apkDownloadURL = apkURL;
        boolean hasWriteExternalStoragePermission = (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if (hasWriteExternalStoragePermission) {
            LogHelper.logD("======= [checkWriteExternalStoragePermission] downloadTask");
            downloadAppTask(apkURL);
        } else {
            Log.d(TAG, "======= [checkWriteExternalStoragePermission] requestWriteExternalStoragePermission");
            requestWriteExternalStoragePermission();
        }

    }

    private void requestWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                JePermissions.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE_APPINSTALL);
    }

    private void downloadAppTask(final String apkURL) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadFileService dfs = new DownloadFileService(apkURL, "SK64UpdateAPK", JeMainActivity.this, new DownloadFileUInterface() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onDownloadFinished(String filePath) {
                        installAPK(filePath);
                    }

                    @Override
                    public void onDownloadError(String errorMessage) {
                        LogHelper.logD("======== [downloadAppTask] error:" + errorMessage);
                    }
                });
                dfs.download();
            }
        });

    }

    private void startInstallAPK(String apkfilePath) {

        File apk = new File(apkfilePath);
        if (apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //授予目录临时共享权限
            Uri uri = FileProvider.getUriForFile(contextNow, contextNow.getPackageName() + ".provider", apk);

            // Lets the installer read the content URI that stands in for the private file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                contextNow.startActivity(intent);
            } catch (Exception e) {
                LogHelper.logD("======== [startInstallAPK] Exception:" + e.toString());
            }

        }
    }


    /**
     * 检查读取权限
     */

    public void ReadStoragePermissions() {
        try {

            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //应用没有获取权限,申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, JePermissions.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 检查写取权限
     */
    public void WriteStoragePermissions() {
        try {

            //检查是否有写取权限.
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //应用没有获取权限,申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, JePermissions.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
            }

        } catch (Exception e) {

        }
    }

    private void checkInitGamefPermission() {
    }

    private void showPermissionsDialog() {
    }


    /**
     * 辅助对话框告诉用户权限申请最终的信息
     *
     * @param title 标题
     * @param text  信息
     */
    private void OpenAlertDialog(String title, String text) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(title);
        mBuilder.setMessage(text);
        mBuilder.setNegativeButton(getString(R.string.tip_cancel), null);

        mBuilder.setPositiveButton(getString(R.string.tip_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JumpPermissionPage();
            }
        });
        mBuilder.show();
    }

    public void JumpPermissionPage() {
        PermissionPageManagement.Instance().goToSetting(this);
    }

    public boolean isEmulator() {
        return CheckVirtual_T1.isEmulator(this);
    }

    public void openWebView(String strURL, int typeId, int bTransitionViewFlag) {
        if (bTransitionViewFlag > 0) {
            // A positive flag opens the translucent page and keeps Unity running beneath it, by
            // way of the one-shot IsUnityPause. Otherwise the opaque page is used and Unity pauses
            // as usual.
            IsUnityPause = false;
            Intent intent = new Intent(this, GuideWebActivityTranslucent.class);
            intent.putExtra(GuideWebActivityTranslucent.KEY_URL, strURL);
            intent.putExtra(GuideWebActivityTranslucent.KEY_SHOW_BOTTOM_LAYOUT, typeId);
            intent.putExtra(GuideWebActivityTranslucent.VIEW_WIDTH, 0);//预留
            intent.putExtra(GuideWebActivityTranslucent.VIEW_HEIGHT, 0);//预留
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
        } else {
            Intent intent = new Intent(this, GuideWebActivity.class);
            intent.putExtra(GuideWebActivity.KEY_URL, strURL);
            intent.putExtra(GuideWebActivity.KEY_SHOW_BOTTOM_LAYOUT, typeId);
            intent.putExtra(GuideWebActivity.VIEW_WIDTH, 0);//预留
            intent.putExtra(GuideWebActivity.VIEW_HEIGHT, 0);//预留
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);

        }

    }

    //定位
    public void getGPS() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        JePermissionsManager.Instance().bindPermission(this, permissions);
        // Same pattern as takePhoto: the permission callbacks are empty, so the GPS result is only
        // sent when the permission is already held.
        if (!JePermissionsManager.Instance().checkPermission()) {
            String title = getString(R.string.permission_location_title);
            String content = getString(R.string.permission_location_content);
            String deny = getString(R.string.permission_location_deny);
            String action = String.format("i_%s", "getGPS");
            Runnable ok = () -> {
            };
            Runnable cancel = () -> {
            };
            JePermissionsManager.Instance().requestPermissionsTopUI(title, content, deny, action, ok, cancel);
        } else {
            runOnUiThread(() -> {
                String errGpsResult = AmapInfoUtils.getErrGpsResult();
                CallUnityHelper.getInstance().CallBack("GetGPSResult", errGpsResult);
            });
        }
    }

    //周边poi
    public void getPoiSearch(int page, int num, String type) {
        // Stored so the search parameters are available after the location permission request
        // returns. This method only requests the permission.
        this.GetPoiSearch_page = page;
        this.GetPoiSearch_num = num;
        this.GetPoiSearch_types = type;

        LogHelper.logD("调用GetPoiSearch  page:" + page + " num: " + num + " types:" + type);
        try {
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //应用没有获取权限,申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, JePermissions.REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETPOI);
            }
        } catch (Exception e) {

        }
    }



    public String getSHA1() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Hash of the first signing certificate only.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Each byte becomes two upper-case hex digits, padded with a leading 0, then a
                // colon. Example: bytes 0x0A, 0xFF give "0A:FF:". The substring below drops the
                // last colon. A SHA-1 digest is 20 bytes, so the result is 59 characters.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();

            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Returned when the package lookup fails or SHA1 is not available.
        return "";
    }

    public void appAuthDouYin() {
        LogHelper.logD("============ appAuthDouYin");
    }


    public void appAuthKuaiShou() {
        LogHelper.logD("============ appAuthKuaiShou");
    }

    public void shareVideoDouYin(String[] videoPaths, String[] imagePaths, String caption) {
    }

    public void shareVideoKuaiShou(String[] videoPaths, String[] imagePaths, String caption) {

    }

    public void saveVideoToCamera(String[] videoPaths) {
        if (videoPaths == null) {
            videoPaths = new String[0];
        }

        LogHelper.logD("============ saveVideoToCamera  videoPaths.length:" + videoPaths.length);
        FileProviderUtil.SaveVideo(this, videoPaths);
    }

    public void saveImgeToCamera(String filePath) {
        LogHelper.logD("============ screenshotToCamera fileUrl:");
    }

    public void sendSMS(String phone, String message) {
    }

    public void requestSMS() {

    }

    public String getPhoneConacts() {
        return "";
    }


    private boolean isCanMomoyuIntent() {
        boolean isCanOpen = false;
        try {
            PackageManager packagerManager = getApplicationContext().getPackageManager();
            // False when the package is not installed, has no metadata, or lacks "isSupportShare";
            // each of these ends in the caught exception or the default value.
            ApplicationInfo applicationInfo = packagerManager.getApplicationInfo("com.playgame.havefun", PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            isCanOpen = metaData.getBoolean("isSupportShare", false);
            LogHelper.logD(" isCanOpen == " + isCanOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCanOpen;
    }

    public void openMomoyuSocial(String gamePkg) {
        if (!isCanMomoyuIntent()) {
            Toast.makeText(this, "摸摸鱼版本过低,请更新到最新版本!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("mmy://vplatform/share?type=2"));
        intent.putExtra("gamePkgName", getPackageName());
        // Request code 2000 is not in the Google or Facebook lists, so its result goes to
        // TakePhotoHelper.
        startActivityForResult(intent, 2000);
    }

    public void mobAds_RewardVideo(String ads_unit_id) {
        LogHelper.logD("谷歌广告 激励视频 ads_unit_id : " + ads_unit_id);
    }

    //检查视频广告是否load 成功
    public boolean mobAds_RewardVideo_LoadOK() {
        return MobileAdsManager.Instance().isRewardAdsLoadSuccess();
    }

    public void mobAds_RewardVideo_Show() {
        LogHelper.logD("谷歌广告 激励视频  : ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAdsManager.Instance().mobAds_RewardVideo();
            }
        });

    }

    public boolean mobAds_InterstitialVideo_LoadOK() {
        return MobileInterstitialAdsManager.Instance().isInterstitialAdsLoadSuccess();
    }

    public void mobAds_InterstitialVideo_Show() {//插页视频
        LogHelper.logD("谷歌广告 插页视频  : ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileInterstitialAdsManager.Instance().mobAds_InterstitialVideo();
            }
        });

    }

    //Applovin广告接口
    public boolean applovin_RewardVideo_LoadOK() {
        return ApplovinManager.Instance().isRewardAdsLoadSuccess();
    }

    public void applovin_RewardVideo_Show() {
        LogHelper.logD("Applovin 广告 激励视频  : ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplovinManager.Instance().showRewardedAds();
            }
        });
    }

    public void test_Applovin_RewardedAds() {
        if (SdkConstants.APPLOVIN_DEBUG) {
            ApplovinManager.Instance().showRewardedAds();
            LogHelper.logD("============ 测试Applovin接口");
        }
    }

    public void applovin_OpenDebug() {
        ApplovinManager.Instance().OpenApplovinDebug();
    }


    public void umengInit() {
    }

    public void appsFlyerSetCustomerUserId(String pack, String myKey) {
    }

    public void appsFlyerSetEvent(String event, String content) {
    }

    private void initGoogle() {
        GoogleManager.Instance().init_sdk(this);
    }

    public void to_google_SignIn() {
        LogHelper.logD("======= to_google_SignIn =======");
        GoogleManager.Instance().to_google_SignIn();
    }

    public void to_google_SignOut() {
        LogHelper.logD("======= to_google_SignOut =======");
        GoogleManager.Instance().to_google_SignOut();
    }

    private void initFacebook() {
        FacebookManager.Instance().init_sdk(this);
    }

    public void to_facebook_SignIn() {
        LogHelper.logD("=======  vvvv  to_facebook_SignIn =======");
        FacebookManager.Instance().to_facebook_SignIn();
    }

    public void to_facebook_SignOut() {
        LogHelper.logD("======= to_facebook_SignOut =======");
        FacebookManager.Instance().to_facebook_SignOut();
    }

    public void to_facebook_OpenPage(String pageId) {
        LogHelper.logD("======= to_facebook_OpenPage =======");
        FacebookManager.Instance().to_facebook_OpenPage(pageId);
    }

    private void initTwitter() {

    }

    public void to_twitter_SignIn() {
        LogHelper.logD("======= to_twitter_SignIn =======");
    }

    public void to_twitter_SignOut() {
        LogHelper.logD("======= to_twitter_SignOut =======");
    }

    private void initTapTap() {

    }

    public void to_taptap_SignIn() {
        LogHelper.logD("======= to_taptap_SignIn =======");
    }

    public void to_taptap_SignOut() {
        LogHelper.logD("======= to_taptap_SignOut =======");
    }

    public void checkAppInstalled(String[] appKeys, int nState) {
        if (appKeys == null || appKeys.length == 0) {
            LogHelper.logD("============ UnityPlayerActivity checkAppInstalled appKeys is null or length is 0.");
            // Reply format is "<nState>:<names>". With no keys or on error the names part is
            // empty, e.g. nState 3 gives "3:".
            CallUnityHelper.getInstance().CallBack("CheckAppInstalledResult", String.format("%s:", nState));
            return;
        }

        try {
            String pkNames = SystemUtils.checkAppInstalled(appKeys, this);
            CallUnityHelper.getInstance().CallBack("CheckAppInstalledResult", String.format("%d:%s", nState, pkNames));

        } catch (Exception error) {
            CallUnityHelper.getInstance().CallBack("CheckAppInstalledResult", String.format("%d:", nState));
        }

    }

    public byte[] LoadAssetbundle(String path) {
        return UnityAssetsLoader.LoadAssetbundle(path, contextNow);
    }

    public String LoadAssetbundleText(String path) {
        return UnityAssetsLoader.LoadAssetbundleText(path, contextNow);

    }

    public void MoveStreamAssetbundle(String sourcePath, String targetPath) {
        UnityAssetsLoader.MoveStreamAssetbundle(sourcePath, targetPath, contextNow);
    }

    public boolean IsExistAssetbundle(String path) {
        return UnityAssetsLoader.IsExistAssetbundle(path, contextNow);
    }

    //启动检测信号
    public void getSignalInfo(int nState) {
        SignalAndBatteryManager.getInstance().getSignalInfo(contextNow, nState);
    }

    public void stopGetSignalInfo() {
        SignalAndBatteryManager.getInstance().stopGetSignalInfo();
    }

    //监听电池信息
    public void getBatteryInfo(int nState) {
        SignalAndBatteryManager.getInstance().getBatteryInfo(contextNow, nState);
    }

    public void stopGetBatteryInfo() {
        SignalAndBatteryManager.getInstance().stopGetBatteryInfo();
    }

    //tracerout
    public void RunTracert(String url, int nTtl) {
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            LogHelper.logD("RunTracert  url:" + url + "  maxTtl: " + nTtl);
            Tracert reTracert = new Tracert();
            reTracert.executeTraceroute(url, nTtl);
        } catch (Exception e) {
            LogHelper.logD("RunTracert  e:" + e.toString());
        }
    }

    public String getNetTypeAndName() {
        String netTypeInfo = SystemUtils.getNetStatus(contextNow);
        String operatorName = SystemUtils.getOperatorName(contextNow);
        LogHelper.logD(" getNetTypeAndName result = " + netTypeInfo + "," + operatorName);
        // Format "<network>,<operator>".
        return netTypeInfo + "," + operatorName;
    }

    //Facebook SDK
    public void facebookAppEventsReport(String eventName) {
        FacebookManager.Instance().fbAppEventsLogger(contextNow, eventName);
    }

    public void facebookGetAppFriends() {
        LogHelper.logD("====== facebookGetAppFriends =======");
        FacebookManager.Instance().getAppFriends();

    }

    //obtain mobile device AndroidID
    public String getMobileAndroidID() {
        String androidID = "";
        try {
            androidID = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogHelper.logD("====== getMobileAndroidID =======");
        }
        // "" when the lookup fails.
        return androidID;
    }

    public void to_google_signInSilently() {
        GoogleManager.Instance().to_google_signInSilently();
    }


    public void google_UnlockAchievement(String achievementId, int currentSteps) {
        LogHelper.logD("====== google_UnlockAchievement  id: " + achievementId + " steps: " + currentSteps);
        // 0 steps unlocks the achievement outright; any other value increments it by that many
        // steps.
        if (currentSteps == 0) {
            GoogleManager.Instance().unlock_achievement(achievementId);
        } else {
            GoogleManager.Instance().increment_achievement(achievementId, currentSteps);
        }
    }

    public void google_ScoreLeaderboards(String leaderboardId, long score) {
        LogHelper.logD("====== google_UnlockAchievement  id: " + leaderboardId + " score: " + score);
        GoogleManager.Instance().submit_score_leaderboards(leaderboardId, score);
    }


    //vibrate
    public void setVibrator(long milliseconds) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    //Jump App Store Comment
    public void jumpAppStore(String defaultUrl) {
        String channel = getChannelInfo();
        // "google" and "tapio" channels open their own stores. Any other channel uses defaultUrl,
        // and a null or empty defaultUrl is only logged.
        if ("google".equals(channel)) {

            MarketUtils.jumpGooglePlay(this.getApplicationContext());

        } else if ("tapio".equals(channel)) {

            MarketUtils.jumpTapTapGlobal(this.getApplicationContext());

        } else {
            if (defaultUrl == null || defaultUrl.equals("")) {
                LogHelper.logE("jumpAppStore url is null");
            } else {
                MarketUtils.jumpURL(defaultUrl, this);
            }
        }

    }

    public void flashToRestartApp() {
        try {
            AppUtils.flashToRestartApp(this);
        } catch (Exception e) {
            LogHelper.logE(" flashToRestartApp e: " + e.toString());
        }
    }

    public void setGiantHpStubUser(String UserXGameName) {
        getChannelInfo();

    }

    public boolean checkNotifySetting() {
        return NotificationUtils.checkNotifySetting(this);
    }

    public void openNotifyView() {
        NotificationUtils.openNotifyView(this);
    }

    public String getGetuiNotificationInfo() {
        return GetuiEventManager.Instance().getClickNoticeMsg();
    }

    public void checkRalviDorPermission(int type) {

        String[] permissions = null;
        // From API 31 both types ask for the Bluetooth connect and scan permissions along with
        // audio. Below 31, type 1 asks for audio only and other types add external storage write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (type == 1) {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
            } else {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
            }
        } else {
            if (type == 1) {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            } else {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
        }

        JePermissionsManager.Instance().bindPermission(this, permissions);
        if (!JePermissionsManager.Instance().checkPermission()) {
            String title;
            String content;
            String deny;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //Android 12 以上字符串不一样
                if (type ==1 ){
                    title = getString(R.string.permission_audio_title_sdk31);
                    content = getString(R.string.permission_audio_content);
                    deny = getString(R.string.permission_audio_deny_sdk31);
                }else{
                    title = getString(R.string.permission_write_audio_title_sdk31);
                    content = getString(R.string.permission_write_audio_content);
                    deny = getString(R.string.permission_write_audio_deny_sdk31);
                }


            }else{
                if (type ==1 ){
                    title = getString(R.string.permission_audio_title);
                    content = getString(R.string.permission_audio_content);
                    deny = getString(R.string.permission_audio_deny);
                }else{
                    title = getString(R.string.permission_write_audio_title);
                    content = getString(R.string.permission_write_audio_content);
                    deny = getString(R.string.permission_write_audio_deny);
                }
            }

            // Per-type action key, e.g. type 1 gives "i_checkRalviDorPermission_1".
            String action = String.format("i_%s_%d", "checkRalviDorPermission", type);

            Runnable ok = () -> {
                // Reply format is "<type>:<code>" with 1 for granted and 2 for refused, e.g.
                // "1:1". An already-granted permission replies 1 at once.
                CallUnityHelper.getInstance().CallBack("VoicePermissionResult", type + ":1");
            };
            Runnable cancel = () -> {
                CallUnityHelper.getInstance().CallBack("VoicePermissionResult", type + ":2");
            };
            JePermissionsManager.Instance().requestPermissionsTopUI(title, content, deny, action, ok, cancel);
        } else {
            CallUnityHelper.getInstance().CallBack("VoicePermissionResult", type + ":1");
        }
    }

    public void checkGamePermissions() {
    }

    public boolean isPlatformLogin() {
        return false;
    }

    public String onGetGetuiInfoResult() {
        return "";
    }

    public void startBarcode() {
        startBarcodeActivity();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    public String GetResDomain() {
        return "out|317";
    }

    private class DeleteShaderCacheTask extends AsyncTask<String, Integer, Integer> {

        @SuppressLint("WrongThread")
        @Override
        protected Integer doInBackground(String... params) {
            // Runs the shader cache check off the main thread. The lint suppression covers calling
            // an activity method from the worker.
            CheckUnityShaderCache();
            return 0;
        }
    }
}
