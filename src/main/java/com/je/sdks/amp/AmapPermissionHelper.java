/*
 * Checks and requests Android runtime permissions for location, storage and phone state through
 * whatever Context init receives. init stores the context and app info and decides whether
 * background location is included. onResumeCheck runs checkPermissions while isNeedCheck holds;
 * checkPermissions collects missing permissions through findDeniedPermissions and requests them by
 * reflection on the context. onRequestPermissionsResult handles the answer for request code 0: on
 * any refusal it shows a dialog leading to the app settings and stops later checks. init must run
 * before any check, or the checks end in their catch blocks.
 */
package com.je.sdks.amp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.je.natives.LogHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AmapPermissionHelper {
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static String BACK_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private Context curContext;
    private ApplicationInfo appInfo;

    /**
     * While false, findDeniedPermissions leaves background location out of every request.
     */
    private boolean needCheckBackLocation = false;
    /**
     * Set false after a refusal, which stops onResumeCheck from asking again for the life of this
     * instance.
     */
    private boolean isNeedCheck = true;

    /**
     * The default list already holds background location, but it is only requested once init sets
     * needCheckBackLocation.
     */
    protected static String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            BACK_LOCATION_PERMISSION
    };

    private static final AmapPermissionHelper instance = new AmapPermissionHelper();

    public static AmapPermissionHelper getInstance() {
        return instance;
    }
    public void init(Context context, ApplicationInfo info) {
        curContext = context;
        appInfo = info;

        // Both the device and the app target must be above API 28 (that is, API 29 or later)
        // before background location is requested.
        if (Build.VERSION.SDK_INT > 28
                && context.getApplicationInfo().targetSdkVersion > 28) {

            // The new array has the same entries as the default list, so the effective change in
            // this branch is the flag.
            needPermissions = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    //针对targetSDKVersion > 28
                    BACK_LOCATION_PERMISSION
            };
            needCheckBackLocation = true;
            Log.d("[amap]:","Build.VERSION.SDK_INT > 28: needPermissions");
        }
    }

    public void onResumeCheck() {
        try {
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void checkPermissions(String... permissions) {
        LogHelper.logD("[amap]: checkPermissions");
        try {
            // Runtime permission requests apply from API 23, so older targets request nothing.
            if (appInfo.targetSdkVersion >= 23) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                // A null list comes from an exception inside findDeniedPermissions, and nothing is
                // requested.
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    try {
                        String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                        // The method is looked up by reflection on the context given to init (an
                        // Activity has it); if it is missing or throws, the catch prints it and
                        // nothing is requested.
                        Method method = curContext.getClass().getMethod("requestPermissions", new Class[] { String[].class,int.class });

                        // The answer arrives through the host's permission callback, which must
                        // forward it to onRequestPermissionsResult with code 0.
                        method.invoke(curContext, array, PERMISSION_REQUEST_CODE);
                        LogHelper.logD("[amap]: ============ checkPermissions  ");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        try {
            List<String> needRequestPermissonList = new ArrayList<String>();
            if (appInfo.targetSdkVersion >= 23) {
                // A permission is listed when it is not granted or when a rationale should be
                // shown. Example: fine location granted with no rationale is skipped, and
                // background location is skipped while the flag is false.
                for (String perm : permissions) {
                    if (checkMySelfPermission(perm) != PackageManager.PERMISSION_GRANTED
                            ||shouldShowMyRequestPermissionRationale(perm)) {
                        if(!needCheckBackLocation
                                && BACK_LOCATION_PERMISSION.equals(perm)){
                            continue;
                        }
                        needRequestPermissonList.add(perm);
                    }
                }
            }
            return needRequestPermissonList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    private int checkMySelfPermission(String perm){
        try{
            // The method is looked up on the runtime class of the stored context, so that context
            // must expose a public checkSelfPermission(String).
            Method method = curContext.getClass().getMethod("checkSelfPermission", new Class[] {String.class });
            Integer permissionInt = (Integer)method.invoke(curContext, perm);
            return permissionInt;
        }catch(Throwable e){
        }
        // A failed lookup counts as denied.
        return PackageManager.PERMISSION_DENIED;
    }
    private boolean shouldShowMyRequestPermissionRationale(String perm){
        try{
            Method method = curContext.getClass().getMethod("shouldShowRequestPermissionRationale", new Class[] {String.class });
            Boolean shouldShow = (Boolean)method.invoke(curContext, perm);
            return shouldShow;
        }catch(Throwable e){
        }
        // Failure returns false, so only the granted check decides the permission.
        return false;
    }
    private boolean verifyPermissions(int[] grantResults) {
        try {
            // An empty results array, as with an interrupted request, leaves the loop unentered
            // and counts as all granted, so no dialog is shown.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
            builder.setTitle("提示");
            builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限");

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setPositiveButton("设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startAppSettings();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // The dialog cannot be dismissed by touching outside it. Cancel does nothing, and
            // Settings opens this app's details page.
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the settings screen at this app only.
            intent.setData(Uri.parse("package:" + curContext.getPackageName()));
            curContext.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        try {
            if (requestCode == PERMISSION_REQUEST_CODE) {
                // Any refused permission shows the settings dialog and turns off further checks on
                // resume.
                if (!verifyPermissions(grantResults)) {
                    showMissingPermissionDialog();
                    isNeedCheck = false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
