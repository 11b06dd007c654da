/*
 * Extends the Unity player activity with public entry points for device and hardware info,
 * clipboard, runtime permissions, sign-in and ad managers, web views, asset loading, store links
 * and in-app APK updates. onCreate records install state, reads deep-link data from the launching
 * intent, then initPlugins stores the application context in the static contextNow, reads manifest
 * metadata and starts the SDK managers, with ApplovinManager deferred by three seconds.
 * Asynchronous results go back to Unity through CallUnityHelper.CallBack with a named message.
 * Lifecycle callbacks are forwarded to GiantSDKWrapper, and onActivityResult and
 * onRequestPermissionsResult route each result by its request code to a manager or a follow-up
 * step.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.galbevel.sdk.GiantSDKWrapper;
import com.je.config.GameConstants;
import com.je.config.JePermissions;
import com.je.download.DownloadFileService;
import com.je.download.DownloadFileUInterface;
import com.je.game.JeGameUtility;
import com.je.natives.CallUnityHelper;
import com.je.natives.LogHelper;
import com.je.natives.barcode.activity.BarcodeActivity;
import com.je.natives.bugreport.BuglyInitiator;
import com.je.natives.deviceinfo.CheckVirtual_T1;
import com.je.natives.deviceinfo.SignalAndBatteryManager;
import com.je.natives.net.Tracert;
import com.je.natives.permission.JePermissionUIType;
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

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * Many public methods use contextNow rather than the activity itself, so they assume initPlugins
 * has already run during onCreate.
 */
public class UnityGameActivity   extends UnityPlayerActivity  {

    private static String TAG = "Unity [UnityGameActivity]";
    /**
     * Application context stored by initPlugins. Because it is static, it is shared by every
     * method that needs a Context and keeps its value beyond this activity instance.
     */
    public static Context contextNow;
    protected AssetManager m_AssetManager;
    /**
     * Holds "test" until InitGameConfig replaces it with the GAME_CHANNEL metadata.
     * jumpToAppScore, jumpAppStore and getPermissionUI branch on this value.
     */
    public static String gameChannel = "test";
    /**
     * Filled from the BUGLY_APP_ID metadata in InitGameConfig. initPlugins calls that before
     * initBugly, so the id is set by the time crash reporting starts.
     */
    private static String buglyAppId = "";
    /**
     * Set once in onCreate from JeGameUtility and returned by isInstalledLaunch().
     */
    protected static boolean isInstalledLaunch = false;
    /**
     * Created in initPlugins, bound again to this activity in onResume and detached in onDestroy.
     * takePhoto recreates it if it is still null.
     */
    private PromptPhotoPickerManager photoPickerManager;
    /**
     * Overwritten on every SetUrlAwakeAppInfo call with the intent's "payload" extra, and becomes
     * null when that extra is absent.
     */
    private String payload = null;
    /**
     * Comes from the PLATFORM_LOGIN metadata and is read back by isPlatformLogin().
     */
    private boolean isPlatformLogin = false;
    /**
     * InitGameConfig replaces this starting value with the choice made by getPermissionUI.
     */
    private JePermissionUIType permissionUI = JePermissionUIType.TopUI;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The superclass is set up first, and only then is the install state recorded and the
        // launching intent parsed.
        super.onCreate(savedInstanceState);

        JeGameUtility.isFirstInstall(this);
        isInstalledLaunch = JeGameUtility.isInstalledLaunch(this);
        m_AssetManager = getAssets();

        // Handles the intent that launched the activity. Intents sent to the running activity take
        // the same path through onNewIntent.
        SetUrlAwakeAppInfo(getIntent());
        // Reads the same launch intent a second time, looking for ACTION_VIEW data to push to
        // Unity.
        initGetAction();
        // Sets contextNow, which InitGameConfig and many public methods read afterwards.
        initPlugins();

        Log.d(TAG,"== UnityGameActivity ====");
    }

    public void SetAssetManager ()
    {
        // Refreshes the AssetManager that CheckAssetExist reads from.
        m_AssetManager = getAssets();
    }

    /**
     * Returns false in two cases: when the asset is absent and when the lookup throws, because the
     * exception is caught and only printed.
     */
    public boolean CheckAssetExist (String _FileName)
    {
        Boolean bResult = false;

        try {
            bResult = JeGameUtility.IsExistAppAsset(_FileName,m_AssetManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    public void applicationQuit(){
        LogHelper.i(TAG, "applicationQuit");
        JeGameUtility.ExitApp();
    }

    public boolean isInstalledLaunch(){
        return isInstalledLaunch;
    }

    /**
     * Pending deep-link parameters in the form "jumpType_jumpValue". SetUrlAwakeAppInfo sets the
     * value and onGetAwakeGameUrlInfo takes it.
     */
    private  String  awakeGameUrlParastr = null;
    /**
     * Hands out the pending value once and then clears it. A second call returns null until a new
     * intent sets a value again.
     */
    public  String onGetAwakeGameUrlInfo(){
        String result = null;
        if(awakeGameUrlParastr != null) {
            result = awakeGameUrlParastr;
            awakeGameUrlParastr = null;
        }
        return result;
    }

    /**
     * Called from both onCreate and onNewIntent. Both query parameters must be present:
     * jumpType=shop&jumpValue=12 gives "shop_12". When either one is missing, any earlier pending
     * value stays in place.
     */
    public void SetUrlAwakeAppInfo(Intent _intent) {
        if (_intent != null) {
            //getui 数据
            payload = _intent.getStringExtra("payload");
            Log.d(TAG, "= ======= = payload = " + payload);

            //gscheme 唤醒app数据
            Uri uri = _intent.getData();
            if (uri != null &&
                    uri.getQueryParameter("jumpType") != null &&
                    uri.getQueryParameter("jumpValue") != null) {
                //格式 type_params
                String gsschemeStr = uri.getQueryParameter("jumpType") + "_" + uri.getQueryParameter("jumpValue");
                awakeGameUrlParastr = gsschemeStr;
                Log.d(TAG, "=========== jumpType_jumpValue :" + awakeGameUrlParastr);
            }
        }
    }

    /**
     * Returns an empty string if HardwareUtils throws, because the exception is only logged.
     */
    public String getCPUName() {
        String cpuInfo = "";
        try {
            cpuInfo = HardwareUtils.getHardWare();
        } catch (Exception e){
            LogHelper.logD(e.toString());
        }
        LogHelper.logD("os cpu:" + cpuInfo);
        return cpuInfo;
    }

    /**
     * Returns 0 when the core count lookup throws.
     */
    public int getCPUNumber() {
        int cpuNum = 0;
        try {
            cpuNum = HardwareUtils.getNumberOfCPUCores();
        } catch (Exception e){
            LogHelper.logD(e.toString());
        }
        LogHelper.logD("os cpu num:" + cpuNum);
        return cpuNum;
    }

    /**
     * Has no try block, so an exception from HardwareUtils reaches the caller.
     */
    public String getCPUABI() {
        String cpuABIInfo = HardwareUtils.getCPUABI();
        LogHelper.logD("cpuabi:" + cpuABIInfo);
        return cpuABIInfo;
    }

    public int getOSBuildVersion() {
        // The API level of the running device, such as 31 for Android 12.
        int sdk = Build.VERSION.SDK_INT;
        LogHelper.logD("os ver:" + sdk);
        return sdk;
    }

    //初始化
    private void initPlugins() {
        // contextNow must be assigned before InitGameConfig runs, because that method reads
        // manifest metadata through it.
        contextNow = this.getApplicationContext();
        // Runs before initBugly so that buglyAppId already holds the configured id.
        this.InitGameConfig();
        this.initBugly();
        GetuiEventManager.Instance().initSdk(this);

        this.initGoogle();
        this.initFacebook();
        this.initTwitter();
        this.initTapTap();
        GiantSDKWrapper.init(this);
        MobileAdsManager.Instance().init_sdk(this);
        MobileInterstitialAdsManager.Instance().init_sdk(this);
        // Binds the picker manager to this activity so it can start the picker and receive its
        // result.
        this.photoPickerManager = PromptPhotoPickerManager.getInstance(this);
        this.photoPickerManager.setCurrentActivity(this);

        // The no-argument Handler uses the looper of the current thread, which is the main thread
        // during onCreate. ApplovinManager.init_sdk therefore runs 3000 ms after onCreate returns,
        // and the runnable keeps a reference to this activity until then.
        new Handler().postDelayed(new Runnable() {//3 秒后初始化 Applovin

            @Override
            public void run() {
                ApplovinManager.Instance().init_sdk(UnityGameActivity.this);
            }
        }, 3000);
    }

    public void appAuthDouYin() {
        LogHelper.logD("============ appAuthDouYin");
    }

    public void appAuthKuaiShou() {
        LogHelper.logD("============ appAuthKuaiShou");
    }

    public String GetResDomain() {
        return "out|391";
    }

    public void shareVideoDouYin(String[] videoPaths, String[] tagsArr, String atUser) {
    }

    public void shareVideoKuaiShou(String[] videoPaths, String[] tagsArr, String atUser) {
    }

    public void saveVideoToCamera(String[] videoPaths) {
        // A null argument becomes an empty array, so neither the length log nor
        // FileProviderUtil.SaveVideo receives null.
        if (videoPaths == null) {
            videoPaths = new String[0];
        }
        LogHelper.logD("============ saveVideoToCamera  videoPaths.length:"+videoPaths.length);
        FileProviderUtil.SaveVideo(this, videoPaths);
    }

    public void saveImgeToCamera(String fileUrl) {
        LogHelper.logD("============ screenshotToCamera fileUrl:");
    }

    /**
     * Reads the boolean meta-data key isSupportShare from another package's manifest. The result
     * is false when that package is not installed, because NameNotFoundException is caught, and
     * false when the key is absent. If the package has no meta-data bundle, metaData is null and
     * the resulting exception is caught too, so the result stays false.
     */
    private boolean isCanMomoyuIntent() {
        boolean isCanOpen = false;
        try {
            try {
                ApplicationInfo appInfo = this.getApplicationContext().getPackageManager()
                        .getApplicationInfo("com.playgame.havefun", PackageManager.GET_META_DATA);
                //从meta-data中获取键值为isSupportShare的Boolean值
                Bundle metaData = appInfo.metaData;
                isCanOpen = metaData.getBoolean("isSupportShare", false);
                LogHelper.logD(" isCanOpen == "+ isCanOpen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return isCanOpen;
    }

    public void openMomoyuSocial(String params) {
        // When the target package does not advertise share support, the method shows a toast and
        // returns without starting anything.
        if(!isCanMomoyuIntent()){
            Toast.makeText(this, "\u6478\u6478\u9c7c\u7248\u672c\u8fc7\u4f4e,\u8bf7\u66f4\u65b0\u5230\u6700\u65b0\u7248\u672c!", Toast.LENGTH_LONG).show();
            return;
        }
        //地址如下：
        Uri uri = Uri.parse("mmy://vplatform/share?type=2");
        //新建意图
        Intent intent = new Intent();
        //为意图设置uri
        intent.setData(uri);
        //设置包名
        intent.putExtra("gamePkgName",this.getPackageName());
        //尝试跳转到摸摸鱼中配置了接收该Uri的Activity
        startActivityForResult(intent, 2000);
    }

    //get action info   获得Action设置参数
    private String actionUriParams = "";
    /**
     * Runs only when the app's versionName is at least 1.0.1. For an ACTION_VIEW launch that
     * carries data, it stores the full URI string and pushes it to Unity as SetActionUriParmams.
     * getActionUriParmams returns the same string later, or "" when none was stored. It is called
     * only from onCreate, not again from onNewIntent.
     */
    private void initGetAction() {
        if (!isCanCallAction("1.0.1")) {
            return;
        }
        try {
            Intent intent =  getIntent();
            if (intent != null)
            {
                String action = intent.getAction();
                if (action != null && Intent.ACTION_VIEW.equals(action))
                {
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
    //判断当前版本号是否不低于 legalVer
    private boolean isCanCallAction(String legalVer){
        // Compares the app's versionName with legalVer part by part, reading at most the first
        // three dot-separated parts as integers. With legalVer "1.0.1", version 1.2.0 passes at
        // the second part (2 > 0), 1.0.1 passes at the third part (1 >= 1), and 1.0.0 fails (0 <
        // 1).
        String version = "";
        boolean canCall = false;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            int verLen = version.length();
            // The split limit is the string's length, which for a version such as 1.0.1 is larger
            // than the number of parts, so every dot still splits.
            String[] fulls = version.split("\\.", verLen);
            int legalVerLen = legalVer.length();
            String[] fullLegals = legalVer.split("\\.", legalVerLen);
            // A versionName with fewer parts than legalVer returns false. A non-numeric part that
            // gets parsed throws NumberFormatException, which the catch below turns into false.
            if (fulls.length >= fullLegals.length) {
                int fullLegal1 = Integer.parseInt(fullLegals[0]);
                int full1 = Integer.parseInt(fulls[0]);
                if (full1 > fullLegal1) {
                    canCall = true;
                } else if (full1 == fullLegal1) {
                    int fullLegal2 = Integer.parseInt(fullLegals[1]);
                    int full2 = Integer.parseInt(fulls[1]);
                    if (full2 > fullLegal2) {
                        canCall = true;
                    } else if (full2 == fullLegal2) {
                        int fullLegal3 = Integer.parseInt(fullLegals[2]);
                        int full3 = Integer.parseInt(fulls[2]);
                        if (full3 >= fullLegal3) {
                            canCall = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogHelper.logD("isCanCallAction: " + canCall + " version: " + version + " legalVer: " + legalVer);
        return canCall;
    }

    public String getChannelInfo(){
        // Returns gameChannel, which is "test" until InitGameConfig has replaced it.
        String channel = UnityGameActivity.gameChannel;
        LogHelper.log("============  channel :" + channel);
        return channel;
    }

    public String getActionUriParmams() {
        try {
            return actionUriParams;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void pasteToBoard(String text) {
        // The clipboard is written on the UI thread. The text is captured by the runnable, and
        // contextNow must already be set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) contextNow.getSystemService(CLIPBOARD_SERVICE);
                ClipData mClip = ClipData.newPlainText("", text);
                cmb.setPrimaryClip(mClip);
            }
        });
    }
    
    /**
     * Returns the text of the first clip item. It returns "" when there is no clipboard service,
     * no clip, no items or empty text, and also when an exception is caught.
     */
    public String getClipBoard() {
        ClipboardManager clip = (ClipboardManager) contextNow.getSystemService(CLIPBOARD_SERVICE);
        if (null != clip) {
            try {
                if (clip.hasPrimaryClip()  &&  clip.getPrimaryClip().getItemCount() > 0) {
                    String text = String.valueOf(clip.getPrimaryClip().getItemAt(0).getText());
                    if (!text.isEmpty()) {
                        return text;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void checkGamePermissions(){
    }

    //==== checkGamePermissions ====
    public void checkCustomPermissions(String permissions){
        // Null or empty input returns without requesting anything.
        if(permissions == null || permissions.isEmpty()){
            return;
        }
        // A single permission name becomes a one-element array. A string containing ";" is split
        // instead, so "a;b" requests two permissions in one call.
        String[] permissionArr = {permissions};
        if(permissions.contains(";")){
            permissionArr = permissions.split(";");
        }
        try {
            // The result arrives in onRequestPermissionsResult under
            // REQUEST_CODE_PERMISSION_NOTAERT. Exceptions from the request are swallowed.
            ActivityCompat.requestPermissions(this, permissionArr, JePermissions.REQUEST_CODE_PERMISSION_NOTAERT);
        }catch (Exception e){}
    }
    public void takePhoto(String reqtype,int canvasWidth,int canvasHeight,String path,int quality,int photoType) {
        // Recreates and binds the picker manager if it is null, for calls that come before
        // initPlugins or after it was cleared.
        if (photoPickerManager == null) {
            photoPickerManager = PromptPhotoPickerManager.getInstance(this);
            photoPickerManager.setCurrentActivity(this);
        }

        if (photoPickerManager.isPhotoPickerAvailable()) {
            // A selected photo is handed to TakePhotoManager.startTakePhoto together with every
            // argument of this call, using the application context. Cancel and error only log, so
            // this method sends nothing back to Unity in those cases.
            photoPickerManager.openPhotoPicker(new PromptPhotoPickerManager.PhotoPickerCallback() {
                @Override
                public void onPhotoSelected(String photoPath, Uri uri) {
                    TakePhotoManager.getInstance().startTakePhoto(
                        UnityGameActivity.this.getApplicationContext(),
                        uri,
                        photoPath,
                        reqtype,
                        canvasWidth,
                        canvasHeight,
                        path,
                        quality,
                        photoType,
                        true
                    );
                }

                @Override
                public void onPhotoSelectionCancelled() {
                    Log.d(TAG, "\u7167\u7247\u9009\u62e9\u53d6\u6d88");
                }

                @Override
                public void onPhotoSelectionError(String error) {
                    Log.e(TAG, "\u7167\u7247\u9009\u62e9\u9519\u8bef: " + error);
                }
            });
        } else {
            // When no picker is available, the call only logs an error.
            Log.e(TAG, "\u6ca1\u6709\u53ef\u7528\u7684\u7167\u7247\u9009\u62e9\u5668");
        }
    }

    public void startBarcode(){
        startBarcodeActivity();
    }

    //==== 扫描二维码界面 ====
    private void startBarcodeActivity(){
        // Uses request code 100, but onActivityResult recognizes the scan through resultCode 100,
        // and the request code itself falls through to TakePhotoHelper.
        Intent intent = new Intent(this, BarcodeActivity.class);
        startActivityForResult(intent,100);
    }

    //==== 扫码结果回传 Unity ====
    private void handleResult(String content){
        // Posts the scanned text to Unity as BarcodeResult on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallUnityHelper.getInstance().CallBack("BarcodeResult", content);
            }
        });
    }


    //==== startAppAction ====
    public void startAppAction(String actionPackName,String msg){
        // actionPackName is parsed as a URI, not as a package name. queryIntentActivities checks
        // that some activity can handle the VIEW intent before it is started. When none can, the
        // given msg is shown, or tip_not_install_app if msg is empty. On Android 11 and later the
        // query only sees packages visible to this app.
        Uri uri = Uri.parse(actionPackName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
        if (resInfoList.isEmpty()) {
            if(msg == null || msg.isEmpty()){
                msg = getString(R.string.tip_not_install_app);
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }else{
            LogHelper.log("startAppAction :" + actionPackName);
            startActivity(intent);
        }
    }

   //==== jumpToAppScore ====
   public void jumpToAppScore(){
        // The "google" channel uses in-app review. "official", "beta" and "test" show a rating
        // prompt that leads to the store. Any other channel does nothing.
        String channelStr = getChannelInfo();
       if ("google".equals(channelStr)) {
           MarketUtils.inAppReviewGooglePlay(this,contextNow);
       }else if ("official".equals(channelStr) || "beta".equals(channelStr) || "test".equals(channelStr)){
           MarketUtils.jumpGoogleAppScoreByTip(this, "Rating", "Like our app? Please rate us!", "Go to Rating", "Cancel");
       }
   }

    //==== start login ====
    public boolean isPlatformLogin(){
        return isPlatformLogin;
    }

    //==== 安装APK ====
    public void installAPK(String uriPath) {
        // On Android 8.0 and later, installing requires the user's permission to install unknown
        // apps. If it is missing, the method shows a toast and opens that settings screen, and the
        // install is not retried, so the caller must call again. Before 8.0 the file is installed
        // directly.
        LogHelper.logD("installAPK :" + uriPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           if (getPackageManager().canRequestPackageInstalls()) {
               startInstallAPK(uriPath);
           } else {
               String tip = getString(R.string.tip_install_unknown_app);
               Toast.makeText(contextNow, tip, Toast.LENGTH_SHORT).show();
               Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                // contextNow is an application context, and starting an activity from a
                // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextNow.startActivity(intent);
            }
        }else {
            startInstallAPK(uriPath);
        }
    }

    /**
     * Keeps the URL so that the permission callback can start the download once storage access is
     * granted.
     */
    private static String apkDownloadURL = "";
    /**
     * Starts the update flow. If WRITE_EXTERNAL_STORAGE is already granted, the download starts
     * now. Otherwise the permission is requested, and onRequestPermissionsResult continues with
     * apkDownloadURL. When the download finishes, downloadAppTask passes the saved path to
     * installAPK.
     */
    public void installAPKNative(String url){
        LogHelper.logD("installAPKNative :" + url);

        apkDownloadURL = url;

        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LogHelper.logD("======= [checkWriteExternalStoragePermission] downloadTask");
            downloadAppTask(url);
        }else{
            Log.d(TAG, "======= [checkWriteExternalStoragePermission] requestWriteExternalStoragePermission");
            requestWriteExternalStoragePermission();
        }
    }

    private void requestWriteExternalStoragePermission() {
        // The result comes back under REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE_APPINSTALL,
        // whose branch in onRequestPermissionsResult restarts the download.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                JePermissions.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE_APPINSTALL);
    }

    //安装app
    private void startInstallAPK(String uriPath) {
        // Does nothing if the file does not exist. The URI comes from the FileProvider with
        // authority "<package>.provider", which must match a provider declared in the manifest.
        // getUriForFile throws if the file lies outside the provider's configured paths, and that
        // exception reaches the caller because only the start call is inside the try.
        File forceApkFile = new File(uriPath);
        if (forceApkFile.exists()) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            Uri forceUriData = FileProvider.getUriForFile(contextNow, contextNow.getPackageName()  + ".provider", forceApkFile);
            // Lets the package installer read the content URI, which it cannot open without this
            // grant.
            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.setDataAndType(forceUriData, "application/vnd.android.package-archive");
                contextNow.startActivity(myIntent);
            } catch (Exception e) {
                LogHelper.logD("======== [startInstallAPK] Exception:"+e.toString());
            }
        }
    }


    //==== ReadStoragePermissions ====
    public void ReadStoragePermissions(){
        try {
            // Requests only when the permission is missing. A denial reaches the
            // READ_EXTERNAL_STORAGE branch of onRequestPermissionsResult, which offers the
            // settings dialog. Exceptions are swallowed.
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},JePermissions.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
            }
        }catch (Exception e){}
    }

    //==== WriteStoragePermissions ====
    public void WriteStoragePermissions(){
        try {
            // Requests WRITE_EXTERNAL_STORAGE only when it is not yet granted, and swallows any
            // exception from the check or the request.
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},JePermissions.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        }catch (Exception e){}
    }



    //==== 初始化游戏 权限 ====
    private void checkInitGamefPermission(){
    }

    //==== 打开Alertdialog 打开权限 ====
    private void OpenAlertDialog(String title,String msg){
        // Cancel only closes the dialog. Open calls JumpPermissionPage, which goes to settings
        // through PermissionPageManagement. onRequestPermissionsResult uses this dialog after a
        // permission is denied.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.tip_cancel), null);
        builder.setPositiveButton(getString(R.string.tip_open), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                JumpPermissionPage();
            }
        });
        builder.show();
    }

    public  void JumpPermissionPage(){
        PermissionPageManagement.Instance().goToSetting(this);
    }

    public boolean isEmulator(){
        // Delegates the emulator check to CheckVirtual_T1 with this activity.
        return CheckVirtual_T1.isEmulator(this);
    }

    public void openWebView(String strUrl,int nFlag,int nFillParent) {
        // A positive nFillParent picks the translucent web activity, and zero or less picks the
        // regular one. Both receive the URL, nFlag as the bottom-layout flag, and a width and
        // height of 0. The same slide animation is applied after either start.
        if (nFillParent > 0) {
            Intent intent = new Intent(this, GuideWebActivityTranslucent.class);
            intent.putExtra(GuideWebActivityTranslucent.KEY_URL, strUrl);
            intent.putExtra(GuideWebActivityTranslucent.KEY_SHOW_BOTTOM_LAYOUT, nFlag);
            intent.putExtra(GuideWebActivityTranslucent.VIEW_WIDTH, 0);
            intent.putExtra(GuideWebActivityTranslucent.VIEW_HEIGHT, 0);
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
        } else {
            Intent intent = new Intent(this, GuideWebActivity.class);
            intent.putExtra(GuideWebActivity.KEY_URL, strUrl);
            intent.putExtra(GuideWebActivity.KEY_SHOW_BOTTOM_LAYOUT, nFlag);
            intent.putExtra(GuideWebActivity.VIEW_WIDTH, 0);
            intent.putExtra(GuideWebActivity.VIEW_HEIGHT, 0);
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
        }
    }

    public void getGPS() {
        // Binds both location permissions to JePermissionsManager and then checks them. If they
        // are missing, it shows the top-UI rationale under request key i_getGPS with empty success
        // and failure callbacks, so this path sends no GetGPSResult. If they are granted, the
        // result of AmapInfoUtils.getErrGpsResult is sent as GetGPSResult on the UI thread.
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        JePermissionsManager.Instance().bindPermission(this, permissions);
        if (!JePermissionsManager.Instance().checkPermission()) {
            String title = getString(R.string.permission_location_title);
            String content = getString(R.string.permission_location_content);
            String deny = getString(R.string.permission_location_deny);
            String requestKey = "i_getGPS";
            JePermissionsManager.Instance().requestPermissionsTopUI(title, content, deny, requestKey, ()->{}, ()->{});
        }
        else {
            runOnUiThread(()->{               
                String result = AmapInfoUtils.getErrGpsResult();
                CallUnityHelper.getInstance().CallBack("GetGPSResult", result);
            });
        }
    }

    /**
     * The page, count and types from the latest getPoiSearch call, kept as instance state.
     */
    int GetPoiSearch_page = 0;
    int GetPoiSearch_num = 0;
    String GetPoiSearch_types = "";
    //获取Poi列表
    public void getPoiSearch(int page, int num, String types) {
        // Stores the arguments and requests fine location only when it is missing. A denial makes
        // onRequestPermissionsResult open the location dialog. Exceptions are swallowed.
        GetPoiSearch_page = page;
        GetPoiSearch_num = num;
        GetPoiSearch_types = types;
        LogHelper.logD("\u8c03\u7528GetPoiSearch  page:"+page+" num: "+num+" types:"+types);
        try {
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},JePermissions.REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETPOI);
            }
        }catch (Exception e){}
    }

    /**
     * Hashes the first signing certificate with SHA-1 and formats the digest as uppercase hex
     * bytes joined by colons. For example, the bytes 0x0A and 0xFF give "0A:FF". Returns "" if the
     * package lookup or the algorithm lookup fails.
     */
    public String getSHA1() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
            getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF makes negative bytes print as two hex digits rather than a
                // sign-extended int. For example, -1 becomes "FF".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // Single-digit values get a leading zero so every byte takes two characters: 0x0A
                // becomes "0A".
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Removes the colon appended after the last byte.
            result = result.substring(0, result.length()-1);
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void umengInit(){

    }

    public void appsFlyerSetCustomerUserId(String userId ,String flyerID){

    }

    public void appsFlyerSetEvent(String eventName ,String jsonVaule){

    }


    //==== Bugly Module =====
    private void initBugly(){
        // Crash reporting starts only when the app version is at least 1.0.1, the same gate
        // initGetAction uses. Init failures are printed and swallowed.
        if(!isCanCallAction("1.0.1")) return;
        try {
            LogHelper.logD("============= initReport Id:" + buglyAppId);
            BuglyInitiator.initCrashReport(buglyAppId,getApplicationContext());
        }catch (Exception  e){
            e.printStackTrace();
        }
    }

    //==== Google Module =====
    //==== google 登录 ====
    private void initGoogle(){
        // Initializes the Google manager with this activity. Its request codes are routed back to
        // it in onActivityResult.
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

    public void to_google_signInSilently(){
        GoogleManager.Instance().to_google_signInSilently();
    }


    public void  google_UnlockAchievement(String achievementId,int numSteps){
        LogHelper.logD("====== google_UnlockAchievement  id: "+achievementId+" steps: "+ numSteps);
        // A numSteps of 0 unlocks the achievement outright. Any other value, including a negative
        // one, is passed on as an increment of that many steps.
        if(numSteps == 0){
            GoogleManager.Instance().unlock_achievement(achievementId);
        }else{
            GoogleManager.Instance().increment_achievement(achievementId, numSteps);
        }
    }

    public void  google_ScoreLeaderboards(String leaderboardId, long score){
        LogHelper.logD("====== google_UnlockAchievement  id: "+leaderboardId+" score: "+ score);
        // Passes the leaderboard id and score unchanged to GoogleManager.
        GoogleManager.Instance().submit_score_leaderboards(leaderboardId,score);
    }

    //==== facebook 登录 ====
    private void initFacebook(){
        // Initializes the Facebook manager. Request codes 8001 to 8003 and 64206 return to it from
        // onActivityResult.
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

    public void to_facebook_OpenPage(String pageUrl) {
        LogHelper.logD("======= to_facebook_OpenPage =======");
        FacebookManager.Instance().to_facebook_OpenPage(pageUrl);
    }

    public void facebookAppEventsReport(String key){
        // Logs the app event with the application context from contextNow instead of the activity.
        FacebookManager.Instance().fbAppEventsLogger(contextNow,key);
    }

    public void facebookGetAppFriends(){
        LogHelper.logD("====== facebookGetAppFriends =======");
        FacebookManager.Instance().getAppFriends();
    }


    //==== Twitter 登录 ====
    private void initTwitter(){
    }

    public void to_twitter_SignIn() {
        LogHelper.logD("======= to_twitter_SignIn =======");
    }

    public void to_twitter_SignOut() {
        LogHelper.logD("======= to_twitter_SignOut =======");
    }

    //==== TapTap 登录 ====
    private void initTapTap(){
    }

    public void to_taptap_SignIn() {
        LogHelper.logD("======= to_taptap_SignIn =======");
    }

    public void to_taptap_SignOut() {
        LogHelper.logD("======= to_taptap_SignOut =======");
    }

    //==== 查看是否安装APP ====
    public void checkAppInstalled(String[] appKeys, int requestId) {
        // Replies to Unity as CheckAppInstalledResult in the form "<requestId>:<result>", so id 7
        // gives "7:" followed by the SystemUtils result. Null or empty keys, and exceptions, reply
        // with just "7:", so every call gets an answer for its id.
        if (appKeys == null || appKeys.length == 0) {
            LogHelper.logD("============ UnityPlayerActivity checkAppInstalled appKeys is null or length is 0.");
            CallUnityHelper.getInstance().CallBack("CheckAppInstalledResult", String.format("%s:", requestId));
            return;
        }

        try {
            String result = SystemUtils.checkAppInstalled(appKeys, this);
            CallUnityHelper.getInstance().CallBack("CheckAppInstalledResult", String.format("%d:%s", requestId, result));
        } catch (Exception e) {
            CallUnityHelper.getInstance().CallBack("CheckAppInstalledResult", String.format("%d:", requestId));
        }
    }

    //==== LoadAssetbundle ====
    public byte[] LoadAssetbundle(String _fullpath){
        // Each asset helper passes contextNow, so initPlugins must have run before any of them is
        // called.
        return UnityAssetsLoader.LoadAssetbundle(_fullpath,contextNow);
    }

    //==== LoadAssetbundle To Text ===
    public String LoadAssetbundleText(String _fullpath){
        return UnityAssetsLoader.LoadAssetbundleText(_fullpath,contextNow);
    }
    //==== MoveStreamAssetbundle ====
    public void MoveStreamAssetbundle(String _fullpath,String _outputpath){
        UnityAssetsLoader.MoveStreamAssetbundle(_fullpath,_outputpath,contextNow);
    }
    //==== IsExistAssetbundle ====
    public boolean IsExistAssetbundle(String _fullpath){
        return UnityAssetsLoader.IsExistAssetbundle(_fullpath,contextNow);
    }

    //==== onWindowFocusChanged ====
    @Override
    public void onWindowFocusChanged(boolean focus){
        super.onWindowFocusChanged(focus);
        // Forwards the focus change after the superclass has handled it.
        GiantSDKWrapper.onWindowFocusChanged(focus);
    }

    //==== GameActivity Lifecycle ====
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The SDK and push managers are torn down after the superclass's onDestroy.
        GiantSDKWrapper.onDestroy();
        GetuiEventManager.Instance().onDestroy();
        // Detaches the picker manager so it holds no reference to the destroyed activity.
        if (photoPickerManager != null) {
            photoPickerManager.clearCurrentActivity();
        }
        LogHelper.i(TAG,"onDestroy END");
    }

    @Override
    public  void onStart() {
        super.onStart();
        GiantSDKWrapper.onStart();
        // Marks the app as being in the foreground for the push manager. onStop sets it back to
        // false.
        GetuiEventManager.Instance().setFrontBackState(true);
        LogHelper.i(TAG,"onStart END");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GiantSDKWrapper.onRestart();
        LogHelper.i(TAG,"onRestart END");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        GiantSDKWrapper.onPause();
        LogHelper.i(TAG,"onPause END");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        GiantSDKWrapper.onResume();
        if (photoPickerManager != null) {
            // The manager comes from getInstance and onDestroy clears its activity, so each resume
            // binds it to this instance again.
            photoPickerManager.setCurrentActivity(this);
        }
        LogHelper.i(TAG,"onResume END");
    }

    @Override
    public  void onStop(){
        super.onStop();
        GiantSDKWrapper.onStop();
        GetuiEventManager.Instance().setFrontBackState(false);
        LogHelper.i(TAG,  "onStop END");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        GiantSDKWrapper.onConfigurationChanged(newConfig);
        LogHelper.i(TAG,"onConfigurationChanged END");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // mUnityPlayer comes from the superclass, and the null check skips the call when it does
        // not exist.
        if (mUnityPlayer != null)
            mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only that exact level triggers the release, not the higher background levels.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null)
            mUnityPlayer.lowMemory();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG,"=========== onSaveInstanceState  ===========");
        // Runs after the superclass has written its own state into the bundle.
        GiantSDKWrapper.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        GiantSDKWrapper.onNewIntent(intent);
        // Deep-link parameters of an intent delivered to the running activity are parsed the same
        // way as at launch. initGetAction is not run again here.
        SetUrlAwakeAppInfo(intent);
        Log.d(TAG,"=========== onNewIntent  ===========  " );
    }

    //==== onActivityResult ======
    @Override
    public void onActivityResult(int requestCode, int resultCode,final Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        LogHelper.d(TAG,"=======  onActivityResult  requestCode: " + requestCode + " resultCode:"+resultCode);

        // The SDK wrapper sees every result first. Its exceptions are swallowed so that the
        // routing below still runs.
        try {//------Sdk------
            GiantSDKWrapper.onActivityResult(requestCode,resultCode,data);
        }catch (Exception e){

        }
        // The scan result is recognized by a resultCode of 100, not by the request code. A result
        // extra is sent to Unity, and a missing one shows a failure toast. data and its extras
        // must be non-null for this branch.
        if(resultCode == 100) {
            Bundle bundle = data.getExtras();
            int width = bundle.getInt("width");
            int height = bundle.getInt("height");
            String result = bundle.getString("result");
            if(result != null){
                handleResult(result);
            }else{
                Toast.makeText(this, "\u626b\u63cf\u5931\u8d25", Toast.LENGTH_LONG).show();
            }
        }

        // Request codes 9001 to 9003 and 5001 go to the Google manager, and 8001 to 8003 and 64206
        // go to the Facebook manager. Every other code, including the scanner's 100 and
        // openMomoyuSocial's 2000, goes to TakePhotoHelper.
        if (requestCode == 9001
            || requestCode == 9002
            || requestCode == 9003
            || requestCode == 5001) {//google
            GoogleManager.Instance().onActivityResult(requestCode, resultCode, data);
        }else if (requestCode == 8001
                || requestCode == 8002
                || requestCode == 8003
                || requestCode == 64206
        ) {// facebook
            FacebookManager.Instance().onActivityResult(requestCode, resultCode, data);
        } else {//takephoto
            TakePhotoHelper.onActivityResult(this, requestCode, resultCode, data);
        }
        
        // 处理照片选择器的结果
        if (photoPickerManager != null) {
            // The picker manager receives every result, whatever branch handled it above.
            photoPickerManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //==== onRequestPermissionsResult ====
    //Permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result is passed first to JePermissionsManager, whose requestPermissionsTopUI is
        // what getGPS and checkRalviDorPermission use.
        JePermissionsManager.Instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.i(TAG, "onRequestPermissionsResult code " + requestCode);
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (permissions != null && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogHelper.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
            } else {
                LogHelper.i(TAG, "onRequestPermissionsResult  permission denied, boo! Disable the");
            }
        }
        //---- sdks ----
        try {
            // The SDK wrapper also gets every permission result, and its exceptions are swallowed.
            GiantSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }catch (Exception e){

        }

        LogHelper.logD("======== [onRequestPermissionsResult] requestCode:" + requestCode);
        // Each branch checks the permission again with checkSelfPermission instead of reading
        // grantResults. A denial opens OpenAlertDialog, which offers the settings page. When
        // granted, the camera branch starts the scanner and the install branch restarts the
        // download with apkDownloadURL. Exceptions from any branch are swallowed.
        try {
            if(requestCode == JePermissions.REQUEST_CODE_PERMISSION_CAMERA) {//相机权限
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startBarcode();
                }else{//没有相机权限
                    OpenAlertDialog("\u76f8\u673a\u6743\u9650","\u9700\u8981\u4f7f\u7528\u76f8\u673a\u624d\u80fd\u626b\u63cf\u4e8c\u7ef4\u7801");
                }
            } else if(requestCode == JePermissions.REQUEST_CODE_PERMISSION_READ_CONTACTS) {//读取联系人
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {//没有读取联系人权限
                    OpenAlertDialog("\u901a\u8baf\u5f55\u6743\u9650","\u5feb\u901f\u6dfb\u52a0\u4f60\u7684\u901a\u8baf\u5f55\u597d\u53cb");
                }
            }else if(requestCode == JePermissions.REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETGPS) {//获取位置
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//没有读取位置权限
                    OpenAlertDialog("\u5b9a\u4f4d\u6743\u9650","\u5feb\u901f\u5b9a\u4f4d\u4f60\u7684\u5f53\u524d\u6240\u5728\u5730\uff0c\u53c2\u4e0e\u6e38\u620f\u73a9\u6cd5");
                }
            }else if(requestCode == JePermissions.REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETPOI) {//获得POI
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//没有读取Poi权限
                    OpenAlertDialog("\u5b9a\u4f4d\u6743\u9650","\u5feb\u901f\u5b9a\u4f4d\u4f60\u7684\u5f53\u524d\u6240\u5728\u5730\uff0c\u53c2\u4e0e\u6e38\u620f\u73a9\u6cd5");
                }
            }else if(requestCode == JePermissions.REQUEST_CODE_PERMISSION_RECORD_AUDIO_MIC) {//获得录音权限
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//没有录音权限
                    OpenAlertDialog("\u9ea6\u514b\u98ce\u6743\u9650","\u9700\u8981\u4f7f\u7528\u9ea6\u514b\u98ce\u624d\u80fd\u548c\u4ed6\u4eba\u8fdb\u884c\u97f3\u9891\u901a\u8bdd");
                }
            }else if(requestCode == JePermissions.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE_APPINSTALL){
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadAppTask(apkDownloadURL);
                }
            }else if(requestCode == JePermissions.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE){//读取文件
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//没有读取文件权限
                    OpenAlertDialog("\u5b58\u50a8\u6743\u9650","\u9700\u8981\u4f7f\u7528\u5b58\u50a8\u624d\u80fd\u4f7f\u7528\u5bf9\u5e94\u529f\u80fd");
                }
            }
        }catch (Exception e){

        }
    }

    //==== getPhoneConacts ====
    public String getPhoneConacts(){
        return "";
    }

    private static int getPssTotalImmediately() {
        // Fills a new Debug.MemoryInfo for the current process and returns its total proportional
        // set size.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo.getTotalPss(); //KB单位
    }

    //判断是否需要弹出权限申请
    private boolean isShowInitGamePermission(){
        // Returns true at most once every two days. When at least 2 whole days have passed since
        // the stored time, it saves the current time and returns true. With the default 0 the day
        // count is very large, so the first call returns true and stores the time, and a call one
        // day later returns false. A negative stored value always returns false.
        Long lastTime = SharePreferenceUtils.getPrefLong(GameConstants.PREFKEY_IS_SHOW_INIT_PERMISSION, 0L);
        int differDayCount = 2;
        if (lastTime >= 0){
            long currentTimeMillis = System.currentTimeMillis();
            long diffTimeMillis = currentTimeMillis - lastTime;
             // Integer division rounds down to whole days, so 47 hours counts as 1 day and still
             // returns false.
             long day = diffTimeMillis / (1000 * 60 * 60 * 24);
            LogHelper.d(TAG,"IsShowInitGamePermission  currentTimeMillis : " + currentTimeMillis + " diff: " + day);
            if(day < differDayCount){
                return false;
            }else{
                SharePreferenceUtils.setPerfLong(GameConstants.PREFKEY_IS_SHOW_INIT_PERMISSION,currentTimeMillis);
                return true;
            }
        }

        return false;
    }

    //  申请语音权限，结果回传 Unity
    public void checkRalviDorPermission(int type) {
        // Example: type 1 gives the request key "i_checkRalviDorPermission_1" and the callback "1:1"
        // on grant or "1:2" on denial. Any type other than 1 uses the second set of texts.
        String requestKey = String.format("i_checkRalviDorPermission_%d", type);
        // Any type other than 1 uses the second set of permissions and texts.
        String[] permissions = null;
        String title = null;
        String content = null;
        String deny = null;
        // From Android 12 (API 31), BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions,
        // so both types request them with RECORD_AUDIO and type changes only the texts. Before
        // that, type 1 requests RECORD_AUDIO alone and other types add WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (type == 1) {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
                title = getString(R.string.permission_audio_title_sdk31);
                content = getString(R.string.permission_audio_content);
                deny = getString(R.string.permission_audio_deny_sdk31);
            }
            else {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
                title = getString(R.string.permission_write_audio_title_sdk31);
                content = getString(R.string.permission_write_audio_content);
                deny = getString(R.string.permission_write_audio_deny_sdk31);
            }
        }
        else {
            if (type == 1) {
                permissions = new String[]{ Manifest.permission.RECORD_AUDIO};
                title = getString(R.string.permission_audio_title);
                content = getString(R.string.permission_audio_content);
                deny = getString(R.string.permission_audio_deny);
            }
            else {
                permissions = new String[]{ Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                title = getString(R.string.permission_write_audio_title);
                content = getString(R.string.permission_write_audio_content);
                deny = getString(R.string.permission_write_audio_deny);
            }
        }

        // When everything is already granted, ":1" is sent right away and no dialog appears.
        // Otherwise the top-UI request answers through its success and failure callbacks.
        JePermissionsManager.Instance().bindPermission(this, permissions);
        if (!JePermissionsManager.Instance().checkPermission()) {
            JePermissionsManager.Instance().requestPermissionsTopUI(title, content, deny, requestKey, ()-> {//Success
                CallUnityHelper.getInstance().CallBack("VoicePermissionResult", type +":1");

            }, ()-> {//Fail
                CallUnityHelper.getInstance().CallBack("VoicePermissionResult", type + ":2");
            });
        } else {
            CallUnityHelper.getInstance().CallBack("VoicePermissionResult", type +":1");
        }
    }

    //==== GianthHpSDK ====
    public String onGetGetuiInfoResult() {
        return "";
    }

    public void setGiantHpStubUser(String key){
        getChannelInfo();
    }

    public void setVibrator(long count) {
        // count is the vibration length in milliseconds for Vibrator.vibrate(long), which needs
        // the VIBRATE permission in the manifest.
        Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(count);
    }

    //==== 跳转商店 ====
    public void jumpAppStore(String strURL){
        // The "google" and "tapio" channels open fixed store pages and ignore strURL. Other
        // channels open strURL when it is non-empty and otherwise only log an error.
        String channelStr = getChannelInfo();

        if("google".equals(channelStr)){
            MarketUtils.jumpGooglePlay(getApplicationContext());
        }else if("tapio".equals(channelStr)){
            MarketUtils.jumpTapTapGlobal(getApplicationContext());
        }else  if(strURL != null && !strURL.equals("")){
            MarketUtils.jumpURL(strURL,this);
        }else{
            LogHelper.logE("jumpAppStore url is null");
        }

    }
    //热更新 重启
    public void flashToRestartApp() {
        try {
            // Delegates the restart to AppUtils. An exception is logged and not passed on to the
            // caller.
            AppUtils.flashToRestartApp(this);
        } catch (Exception e) {
            LogHelper.logE(" flashToRestartApp e: "+e.toString());
        }
    }

    //==== 获取信号、电量信息 ====
    public void getSignalInfo(int callbackId) {
        // The callbackId is passed through to SignalAndBatteryManager, and stopGetSignalInfo is
        // the matching stop call.
        SignalAndBatteryManager.getInstance().getSignalInfo(contextNow, callbackId);
    }

    public void stopGetSignalInfo(){
        SignalAndBatteryManager.getInstance().stopGetSignalInfo();
    }

    public void getBatteryInfo(int callbackId) {
        // The battery query takes the same callbackId approach and is paired with
        // stopGetBatteryInfo.
        SignalAndBatteryManager.getInstance().getBatteryInfo(contextNow, callbackId);
    }

    public void stopGetBatteryInfo() {
        SignalAndBatteryManager.getInstance().stopGetBatteryInfo();
    }

    //==== RunTracert ====
    public void RunTracert(String netAddress,int maxTtl){
        if(netAddress != null && netAddress != "" ){
            try {
                LogHelper.logD("RunTracert  url:" +netAddress+ "  maxTtl: "  +maxTtl);
                // Each call creates a new Tracert and runs it with the given maximum TTL.
                // Exceptions are logged only.
                Tracert tracert = new Tracert();
                tracert.executeTraceroute(netAddress,maxTtl);
            }catch (Exception e){
                LogHelper.logD("RunTracert  e:" +e.toString());
            }
        }
    }

    //==== getNetTypeAndName ====
    public String getNetTypeAndName() {
        String netResult = SystemUtils.getNetStatus(contextNow);
        String operatorName = SystemUtils.getOperatorName(contextNow);
        // Joins the two lookups with a comma, so the values A and B give "A,B".
        String result = netResult+","+operatorName;
        LogHelper.logD(" getNetTypeAndName result = " + result);
        return result;
    }

    public String getMobileAndroidID(){
        try {
            // 获取aid
            return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            LogHelper.logD("====== getMobileAndroidID =======");
        }
        return "";
    }

    //==== Ads Module =====
    //==== applovin ====

    public void    applovin_RewardVideo_Show() {
        LogHelper.logD("Applovin \u5e7f\u544a \u6fc0\u52b1\u89c6\u9891  : ");
        // The ad is shown on the UI thread, whichever thread this method is called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplovinManager.Instance().showRewardedAds();
            }
        });
    }

    public boolean applovin_RewardVideo_LoadOK() {
        return ApplovinManager.Instance().isRewardAdsLoadSuccess();
    }

    public void  test_Applovin_RewardedAds(){
        // Shows the rewarded ad only when SdkConstants.APPLOVIN_DEBUG is true. Otherwise the call
        // does nothing.
        if (SdkConstants.APPLOVIN_DEBUG) {
            ApplovinManager.Instance().showRewardedAds();
            LogHelper.logD("============ \u6d4b\u8bd5Applovin\u63a5\u53e3");
        }
    }

    public void applovin_OpenDebug() {
        ApplovinManager.Instance().OpenApplovinDebug();
    }

    // 谷歌广告
    public void  mobAds_RewardVideo(String ads_unit_id) {
        LogHelper.logD("\u8c37\u6b4c\u5e7f\u544a \u6fc0\u52b1\u89c6\u9891 ads_unit_id : "+ ads_unit_id);
    }

    public boolean mobAds_RewardVideo_LoadOK() {
        // Reports only whether MobileAdsManager has a rewarded ad loaded, and does not start a
        // load.
        return MobileAdsManager.Instance().isRewardAdsLoadSuccess();
    }

    public void    mobAds_RewardVideo_Show() {
        LogHelper.logD("\u8c37\u6b4c\u5e7f\u544a \u6fc0\u52b1\u89c6\u9891  : ");
        // Posts the rewarded ad call to the UI thread, as the Applovin show method does.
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
    //插页广告
    public void mobAds_InterstitialVideo_Show(){
        LogHelper.logD("\u8c37\u6b4c\u5e7f\u544a \u63d2\u9875\u89c6\u9891  : ");
        // The interstitial ad is shown from the UI thread as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileInterstitialAdsManager.Instance().mobAds_InterstitialVideo();
            }
        });
    }


    public boolean checkNotifySetting() {
        return NotificationUtils.checkNotifySetting(this);
    }

    public void openNotifyView() {
        NotificationUtils.openNotifyView(this);
    }

    public void sendSMS(String number, String text) {

    }

    public void requestSMS() {

    }

    public String getGetuiNotificationInfo() {
        // Returns the message of the clicked notification as stored by GetuiEventManager.
        return GetuiEventManager.Instance().getClickNoticeMsg();
    }

    private JePermissionUIType getPermissionUI() {
        // The TipUI starting value is always overwritten. Channels containing kuaishou, toutiao,
        // douyin or toufang_ get TopUI, and every other channel gets AskUI. The channel must be
        // non-null, or contains throws.
        JePermissionUIType result = JePermissionUIType.TipUI;
        String channel = getChannelInfo();
        if (channel.contains("kuaishou") || channel.contains("toutiao") || channel.contains("douyin") || channel.contains("toufang_")) {
            result = JePermissionUIType.TopUI;
        }
        else {
            result = JePermissionUIType.AskUI;
        }
        LogHelper.logD(String.format("====== getPermissionUI permissionUI: %s", result));
        return result;
    }

    void InitGameConfig() {
        // Reads manifest meta-data through contextNow, which initPlugins sets before calling this
        // method.
        buglyAppId = AppConfigReader.getMetadata(contextNow, "BUGLY_APP_ID", String.class);
        gameChannel = AppConfigReader.getMetadata(contextNow, "GAME_CHANNEL", String.class);
        // isPlatformLogin is a primitive boolean, so a null Boolean returned by getMetadata would
        // throw on unboxing.
        isPlatformLogin = AppConfigReader.getMetadata(contextNow, "PLATFORM_LOGIN", Boolean.class);
        LogHelper.logD(String.format("InitGameConfig gameChannel: %s  isPlatformLogin: %b ", gameChannel, isPlatformLogin));
        // Evaluated last because getPermissionUI depends on the gameChannel value assigned just
        // above.
        this.permissionUI = getPermissionUI();
    }

    private void downloadAppTask(String url){
        // Downloads the URL through DownloadFileService under the name SK64UpdateAPK. When it
        // finishes, installAPK runs with the saved path. Errors are only logged, and progress
        // updates are ignored.
        new DownloadFileService(url, "SK64UpdateAPK", this, new DownloadFileUInterface() {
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
        }).download();
    }

}
