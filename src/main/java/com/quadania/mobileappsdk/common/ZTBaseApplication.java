/*
 * Application base that loads SDK configuration, sets up per-process WebView storage and tracks
 * the app's activities. Android calls attachBaseContext before onCreate. That first step copies
 * the asset properties into the static ztProps map and forwards the base context to the optional
 * push and payment plugins. onCreate then stores the singleton, registers this object for activity
 * lifecycle callbacks and calls ZTBaseUtils.initApplication. The callbacks keep a foreground
 * counter and a list of started activities for finishLifeCycleActivity, while acList is filled
 * only by addActivity and emptied by clearActivity.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZTBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Newest-first stack filled by addActivity; it is a plain ArrayList, unlike mGameList.
     */
    private static List<Activity> acList = new ArrayList<Activity>();
    /**
     * Started minus stopped activities, floored at zero; a value above zero means an activity of
     * this app is visible.
     */
    private int appCount = 0;

    private static ZTBaseApplication instance;
    /**
     * Copy-on-write so finishLifeCycleActivity can iterate while lifecycle callbacks add or remove
     * entries.
     */
    private static CopyOnWriteArrayList<Activity> mGameList = new CopyOnWriteArrayList<Activity>();
    private static Map<String,String> ztProps = new HashMap<String,String>();
    /**
     * Returns the live static map, so callers see, and can change, the entries loaded in
     * attachBaseContext.
     */
    public static Map<String,String> getZtProps(){
        return ztProps;
    }


    /**
     *  function: 获取前台App的数量
     *
     * @return int
     */
    public int getAppCount() {
        GiantSDKLog.getInstance().i(IZTLibBase.TAG,"ZTBaseApplication:getAppCount|appCount："+appCount);
        return appCount;
    }
    public static ZTBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            String giantProcessName = getGiantProcessName();
            Log.d("giant", "onCreate: " + giantProcessName);
            // Android P and later need a distinct WebView data directory per process; the main
            // process keeps the default and the :remoteWeb process gets its own suffix, which has
            // to be set before that process creates any WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (giantProcessName != null) {
                    Log.d("giant", "onCreate packageName: " + getPackageName());
                    String packageName = getPackageName();
                    String subPackageName = getPackageName() + ":remoteWeb";
                    if (giantProcessName.compareTo(packageName) == 0) {
                        Log.e("giant", "onCreate: init 1");
                    } else if (subPackageName.compareTo(giantProcessName) == 0) {
                        Log.e("giant", "onCreate: init 2");
                        WebView.setDataDirectorySuffix("giantwebRemote");
                    } else {
                        Log.e("giant", "not equall ");
                    }
                }
            }
        }catch (Throwable thw){
            Log.d("giant", "exception " + thw.getMessage());
        }

        // Reset before the callbacks are registered so counting starts from this process start.
        appCount = 0;
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ZTBaseUtils.initApplication(this);

    }
    private String getGiantProcessName() {
        String currentProcessName = "";
        try {
            // cmdline holds the process name followed by NUL characters; trim() strips them
            // because they sort below the space character. Any read error returns null, which
            // makes onCreate skip the WebView setup.
            File file = new File("/proc/" + android.os.Process.myPid() + "/"+"cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            currentProcessName = reader.readLine().trim();
            reader.close();
            return currentProcessName.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Added on the first start only, so the one removal at destroy takes it out.
        mGameList.addIfAbsent(activity);

        appCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped so an unmatched stop never drives the count negative; e.g. two starts and three
        // stops leave 0.
        appCount=Math.max(0,appCount-1);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            if(activity != null)
            activity.finish();
            if (mGameList != null && mGameList.size()>0){

                    // Keeps finishLifeCycleActivity from finishing an activity that has already
                    // been destroyed.
                    mGameList.remove(activity);//线程安全的ArrayList
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    public void finishLifeCycleActivity() {
        try {
            if (mGameList.size() > 0){
                // Iterates a snapshot of the list, so removals made by onActivityDestroyed during
                // finish() do not disturb the loop.
                for (Activity act : mGameList) {
                    act.finish();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void addActivity(Activity act) {
        if (acList != null){
            if(act != null){
                // Inserted at the front so clearActivity walks from the most recently added
                // activity backwards.
                acList.add(0, act);
            }
        }
    }

    /**
     * 依次关闭 acList 中的 act，关闭到 GupAuthorizeLoginActivity 后停止
     */
    public void clearActivity() {
        if (acList != null) {
            Iterator<Activity> it = acList.iterator();
            // E.g. [C, login, A] finishes C, then the login activity, and returns, leaving [A]; if
            // the login activity is absent every entry is finished and removed, and the list ends
            // empty.
            while (it.hasNext()) {
                Activity act = it.next();
                Log.i(IZTLibBase.TAG,"clearActivity: "+act.getLocalClassName());
                act.finish();
                it.remove();
                if (act.getLocalClassName().equals("com.evvenia.gup.ui.GupAuthorizeLoginActivity")) {
                    Log.i(IZTLibBase.TAG,"clearActivity:equals GupAuthorizeLoginActivity");
                    return;
                }
            }
            Log.i(IZTLibBase.TAG,"clearActivity: acList.clear()");
            acList.clear();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        InputStream in = null;
        try {
            Properties properties = new Properties();
            in = base.getAssets().open("ztsdk_config.properties");
            properties.load(in);
            // Copies every key from the asset; if the file is missing or unreadable the exception
            // is logged and ztProps keeps whatever it already held.
            Enumeration<?> keys = properties.propertyNames();
            while(keys.hasMoreElements()){
                String key = (String) keys.nextElement();
                ztProps.put(key, properties.getProperty(key));
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "ZTBaseApplication:loadConfigProperties|"
                    + " Exception" + e.getMessage());
        }finally {
            if(in != null){ try {in.close(); } catch (IOException e) { }}
        }
        try{
            // Both plugins are optional and reached only by reflection; a missing class is caught
            // and logged, and the next plugin is still tried.
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush")
                    .method("getInstance")
                    .method("attachBaseContext",base);
            Log.d(IZTLibBase.TAG, "PluginUtils:push attachBaseContext");
        }catch (Throwable e){
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "attachBaseContext You Don't Have Push's Plugin:" + e.getMessage());
        }
        try{
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk")
                    .method("getInstance")
                    .method("attachBaseContext",base);
            Log.d(IZTLibBase.TAG, "PluginUtils:PLUGIN_GIANT_PAY attachBaseContext");
        }catch (Throwable e){
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "attachBaseContext You Don't Have Push's Plugin:" + e.getMessage());
        }

    }

    /**
     * Returns the live list, so changes made by callers affect addActivity and clearActivity.
     */
    public static List<Activity> getAcList() {
        return acList;
    }

}
