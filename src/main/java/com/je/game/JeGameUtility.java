/*
 * Gathers device and package facts for the Unity side: free disk space, available RAM,
 * per-category memory use, network type, asset presence and install or update times. Most entry
 * points reach the app through UnityPlayer.currentActivity, so they depend on an activity being
 * set. Memory breakdowns follow a two-step order: queryProcessPss fills shared static fields from
 * one reused Debug.MemoryInfo, and the processPss getters then return those stored values, which
 * stay zero until the first query. Install and shader-cache checks keep markers in
 * SharedPreferences so a later launch can tell whether the package changed.
 */
package com.je.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.je.config.GameConstants;
import com.je.natives.LogHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class JeGameUtility
{
    /**
     * StringBuffer synchronizes its methods, so single appends from different threads do not
     * interleave within one call.
     */
    public static StringBuffer g_logBuffer = new StringBuffer();

    /**
     * Reports bytes available to the app on the data partition; any failure returns
     * Long.MAX_VALUE, so a caller comparing against a needed size sees enough space.
     */
    public static long GetFreeDiskSpace()
    {
        try
        {
            StatFs status = new StatFs(Environment.getDataDirectory().getPath());
            return status.getAvailableBytes();
        }
        catch (Throwable t)
        {
            Log.i("GetFreeDiskSpace", "java GetFreeDiskSpace " + t.toString());
            return Long.MAX_VALUE;
        }
    }

    /**
     * Returns the installed APK path, or an empty string on any exception, including a null
     * current activity.
     */
    public static String GetApkAbsPath()
    {
        try
        {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            return appInfo.sourceDir;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    static final int MAX_LEN = 10240;


    /**
     * Splits at the last slash, lists that asset directory and looks for the exact name:
     * "data/a.bundle" lists "data" for "a.bundle", while "a.bundle" lists the root "" directory.
     */
    public static boolean IsFileExistInStreamingAssets(String srcfile)
    {
        AssetManager assetManager = UnityPlayer.currentActivity.getApplicationContext().getAssets();
        try
        {
            int lastIndex = srcfile.lastIndexOf('/');
            String path = (lastIndex >= 0) ? srcfile.substring(0, lastIndex) : "";
            String finalfile = (lastIndex >= 0) ? srcfile.substring(lastIndex + 1) : srcfile;
            // AssetManager.list returns only direct entries, so a name inside a deeper folder is
            // found only when that folder is part of the path.
            List<String> list = Arrays.asList(assetManager.list(path));
            boolean result = list.contains(finalfile);
            if ( !result )
                LogHelper.logD("IsFileExistInStreamingAssets srcfile = " + srcfile + " || path=" + path + " ||finalfile=" + finalfile);
            return result;
        }
        catch (Throwable e)
        {
            // Any throwable, including a null activity or path, ends here and the method answers
            // false.
            e.printStackTrace();
            LogHelper.logD("IsFileExistInStreamingAssets failed1 " + srcfile);
        }
        return false;
    }

    /**
     * Returns available system memory in whole MiB by integer division, e.g. 3,221,225,472 bytes
     * gives 3072, or -1 when no ActivityManager is returned.
     */
    public static long getAvailMemory()
    {
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
        {
            return -1;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem / (1024*1024 );
    }

    public static int pssTotal = 0;
    public static double cpuUsage = 0;
    public static int getPssTotal() {
        return pssTotal;
    }
    public static double getCpuUsage() {
        return cpuUsage;
    }
    /**
     * One instance is filled in place by both getPssTotalImmediately and queryProcessPss, so
     * concurrent callers share and overwrite the same object.
     */
    private static Debug.MemoryInfo dmi = new Debug.MemoryInfo();
    /**
     * Reads the current total PSS directly instead of returning the stored pss field, so it needs
     * no prior queryProcessPss call.
     */
    public static int getPssTotalImmediately() {
        Debug.getMemoryInfo(dmi);
        return dmi.getTotalPss();
    }

    public static long pssSystem = 0;
    public static long pssPrivateOther = 0;
    public static long pssGraphics = 0;
    public static long pssStack = 0;
    public static long pssCode = 0;
    public static long pssNativeHeap = 0;
    public static long pssJavaHeap = 0;
    public static long pss = 0;

    public static void queryProcessPss() {
        try {
            // Zeroing first means a parse failure leaves every later field at 0 rather than an
            // earlier reading; fields parsed before the failure keep their new values.
            pssSystem = 0;
            pssPrivateOther = 0;
            pssGraphics = 0;
            pssStack = 0;
            pssCode = 0;
            pssNativeHeap = 0;
            pssJavaHeap = 0;
            pss = 0;
            Debug.getMemoryInfo(dmi);
            pss = dmi.getTotalPss();
            // getMemoryStat returns text, so each value is parsed; a missing stat passes null to
            // parseLong, which throws and lands in the catch below.
            pssJavaHeap = Long.parseLong(dmi.getMemoryStat("summary.java-heap"));
            pssNativeHeap = Long.parseLong(dmi.getMemoryStat("summary.native-heap"));
            pssCode = Long.parseLong(dmi.getMemoryStat("summary.code"));
            pssStack = Long.parseLong(dmi.getMemoryStat("summary.stack"));
            pssGraphics = Long.parseLong(dmi.getMemoryStat("summary.graphics"));
            pssPrivateOther = Long.parseLong(dmi.getMemoryStat("summary.private-other"));
            pssSystem = Long.parseLong(dmi.getMemoryStat("summary.system"));
        } catch (Exception t) {
            Log.i("queryProcessPss", "queryProcessPss error " + t.toString());
        }
    }

    /**
     * This and the following getters only return what the last queryProcessPss stored.
     */
    public static long processPss() {
        return pss;
    }

    public static long processPssJavaHeap() {
        return pssJavaHeap;
    }

    public static long processPssNativeHeap() {
        return pssNativeHeap;
    }

    public static long processPssCode() {
        return pssCode;
    }

    public static long processPssStack() {
        return pssStack;
    }

    public static long processPssGraphics() {
        return pssGraphics;
    }

    public static long processPssPrivateOther() {
        return pssPrivateOther;
    }

    public static long processPssSystem() {
        return pssSystem;
    }
    //-1:no connection or error 0:unknown 1：wifi 2:2g 3:3g 4:4g
    public static int GetNetworkType() {
        // Only the 2G branch assigns this and breaks; every other known outcome returns directly,
        // and a caught exception or no connected network leaves -1.
        int networkType = -1;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ( cm == null ) {
                // A missing ConnectivityManager reports 0, unknown, not -1.
                return 0;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if ( info != null && info.isAvailable() && info.isConnected() )
            {
                if ( info.getType() == ConnectivityManager.TYPE_WIFI )
                {
                    return 1;
                } else if ( info.getType() != ConnectivityManager.TYPE_MOBILE )
                {
                    // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet,
                    // report 0.
                    return 0;
                }
                // Subtypes not listed, such as NETWORK_TYPE_NR or EVDO_B, reach default and report
                // 0.
                switch(info.getSubtype())
                {
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        return 4;
                    default:
                        return 0;
                }
            }
        } catch (Exception e)
        {
        }
        return networkType;
    }

    public static void ExitApp(){
        // The process is killed right after finish is requested; System.exit is a last step in
        // case the kill has not yet ended execution.
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void getFilePath(Context context) {
    }

    private static void printPath(String title, String path) {
        Log.i("Unity FilePath:", String.format("%s: %s", title, path));
    }

    /**
     * True when the install and last-update times match, meaning no update since install; if both
     * lookups fail both are 0, which also yields true.
     */
    public static boolean isFirstInstall(Context context) {
        long firstInstallTime = getPackageFirstInstallTime(context);
        long lastUpdateTime = getPackageLastUpdateTime(context);
        return firstInstallTime == lastUpdateTime;
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    public static long getPackageFirstInstallTime(Context context) {
        String pkgName = context.getPackageName();
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            firstInstallTime = packageInfo.firstInstallTime;
            return firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
            return firstInstallTime;
        }
    }

    public static long getPackageLastUpdateTime(Context context) {
        String pkgName = context.getPackageName();
        long lastUpdateTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
            return lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            return lastUpdateTime;
        }
    }

    /**
     * Uses a preferences file named by PREFKEY_USER_FIRST_INSTALLED with key "FIRST": an absent
     * key reads as true and is flipped to false, so every later call logs the not-first branch.
     */
    public static void getUserInstalled(Context context) {
        String key = "FIRST";
        SharedPreferences preferences = JeGlobal.getSharedPreferences(GameConstants.PREFKEY_USER_FIRST_INSTALLED, Context.MODE_PRIVATE);
        Boolean first = preferences.getBoolean(key, true);
        if (first) {
            // commit writes synchronously, so the flag is stored before the method returns.
            preferences.edit().putBoolean(key, false).commit();
            LogHelper.logD("第一次");
        } else {
            LogHelper.logD("不是第一次");
        }
    }

    /**
     * Returns true once for each new package update time: saved 0 and current 1000 gives true and
     * stores 1000, then the next call compares 1000 > 1000 and gives false. Any exception yields
     * false.
     */
    public static boolean isInstalledLaunch(Context context) {
        boolean valid = false;
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            long lastUpdateTime = packageInfo.lastUpdateTime;
            SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(context);
            long savedUpdateTime = mPreference.getLong(GameConstants.PREFKEY_INSTALLED_UPDATETIME_KEY, 0);
            if (lastUpdateTime > savedUpdateTime) {
                valid = true;
                LogHelper.logD(String.format("getInstalledSTime 当前版本大于上次版本  currentUpdateTime: %s  lastUpdateTime: %s", lastUpdateTime, savedUpdateTime));
                mPreference.edit().putLong(GameConstants.PREFKEY_INSTALLED_UPDATETIME_KEY, lastUpdateTime).commit();
            } else {
                valid = false;
            }
            // The value logged as lastUpdateTime is the one read before the store above.
            LogHelper.logD(String.format("getInstalledSTime  currentUpdateTime: %s  lastUpdateTime: %s", lastUpdateTime, savedUpdateTime));
        } catch (Exception e) {
            LogHelper.logD(String.format("getInstalledSTime error : %s", e.toString()));
        }
        return valid;
    }


    /**
     * Stores versionCode under "FORCE_VERSION_KEY" only when it exceeds the saved one, so a
     * downgrade keeps the higher stored code; nothing is returned.
     */
    public static void getInstalledVersion(Context context) {
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            int currentVersion = packageInfo.versionCode;
            SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(context);
            int lastVersion = mPreference.getInt("FORCE_VERSION_KEY", 0);
            if (currentVersion > lastVersion) {
                LogHelper.logD(String.format("getInstalledVersion 当前版本大于上次版本  currentVersion: %s  lastVersion: %s", currentVersion, lastVersion));
                mPreference.edit().putInt("FORCE_VERSION_KEY", currentVersion).commit();
            }
            LogHelper.logD(String.format("getInstalledVersion currentVersion: %s  lastVersion: %s", currentVersion, lastVersion));
        } catch (Exception e) {
            LogHelper.logD(String.format("getInstalledVersion %s", e.toString()));
        }
    }

    /**
     * Existence is decided by whether open succeeded: if open throws, is stays null and the answer
     * is false; a failing close after a successful open still counts as present.
     */
    public static boolean IsExistAppAsset(String path, AssetManager assetManager) {
        InputStream is = null;
        try {
            is = assetManager.open(path);
            is.close();
        } catch (IOException e) {
            LogHelper.logE("IsExistAssetbundle  e:" + e.getMessage());
        }
        // the asset exists if it could be opened
        boolean isExist = is != null;
        LogHelper.logD("IsExistAssetbundle  path:" + path + "  isExist: " + isExist);
        return isExist;
    }

    private static String GetAppVersion(Context context) {
        String versionName = "0.0.0.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
        return versionName;
    }

    /**
     * Clears files under the external cache's UnityShaderCache folder when the saved version
     * differs from the current version name; with no saved value the default "" forces one
     * clearing. Does nothing when external cache storage is unavailable or the folder is absent.
     */
    public static void CheckUnityShaderCache(Context context, SharedPreferences mPreference)
    {
        File dir = context.getExternalCacheDir();
        if (dir != null)
        {
            String path = dir.getPath() + "/UnityShaderCache";
            File cacheDir = new File(path);
            if (cacheDir.exists()) //If exist cache dir, check APP version.
            {
                String appVersion = GetAppVersion(context);
                String savedVersion = mPreference.getString(GameConstants.PREFKEY_REMOVE_SHADER_APPVERSION, "");

                if (!appVersion.equals(savedVersion)) //If the APP version changes, delete Unity Shader Cache
                {
                    LogHelper.logD("====================== CheckUnityShaderCache :" + path);
                    LogHelper.logD("======================Need Delete Unity Shader Cache, AppVersion = " + appVersion + ", RmsAppVersion = " + savedVersion + "======================");
                    File[] children = cacheDir.listFiles();
                    if (children != null)
                    {
                        // Only direct children are deleted and each result is ignored; a non-empty
                        // subfolder is not removed, and the logged count is the number listed, not
                        // the number removed.
                        for (File child : children)
                        {
                            child.delete();
                        }

                        LogHelper.logD("======================Delete Unity Shader Cache End, " + children.length + " files has beed deleted======================");
                    }

                    // Save new app version
                    SharedPreferences.Editor editor = mPreference.edit();
                    // The new version is saved even when listing returned null, so the next check
                    // skips clearing until the version changes again.
                    editor.putString(GameConstants.PREFKEY_REMOVE_SHADER_APPVERSION, appVersion);
                    editor.commit();
                }
            }
        }
    }

}
