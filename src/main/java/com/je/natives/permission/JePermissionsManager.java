/*
 * Runs a runtime-permission request flow for one shared set of permissions, wrapped in game
 * dialogs. bindPermission must be called first: it stores the activity and the permission array
 * that checkPermission and every request method read. The request methods store the confirm and
 * cancel callbacks and dialog texts in fields, show a dialog and call
 * ActivityCompat.requestPermissions with RESULT_PERMISSION. The activity must pass its result on
 * to onRequestPermissionsResult, which runs confirm when every bound permission is granted.
 * Otherwise it runs cancel on a first denial and shows a go-to-settings dialog on later denials,
 * counting them in preferences under eventName.
 */
package com.je.natives.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.je.natives.LogHelper;
import com.je.natives.ui.dialog.JeCustomDialog;
import com.je.util.SharePreferenceUtils;
import com.unity3d.player.R;

public class JePermissionsManager {

    private static JePermissionsManager instance;
    private String[] permissionArray = null;
    private static final int RESULT_PERMISSION = 1100;
    private Activity mActivity;

    private Runnable confirmCallback = null;
    private Runnable cancelCallback = null;

    private String title;
    private String descript;
    private String denyDescript;

    private String eventName = "";

    /**
     * Creates the single instance on the first call. All callers share its bound activity,
     * permissions and callbacks, so a new bind replaces the previous one.
     */
    public static JePermissionsManager Instance() {
        if (instance == null)
            instance = new JePermissionsManager();

        return instance;
    }

    /**
     * 第一步：绑定需要申请的权限
     */
    public void bindPermission(Activity activity, String[] permissions) {
        mActivity = activity;
        permissionArray = permissions;
    }

    /**
     * 第二步，检测权限是否全部开启
     */
    public boolean checkPermission() {
        // Returns false when nothing is bound. An empty bound array returns true because the loop
        // has nothing to reject.
        if (permissionArray == null)
            return false;

        for (String permission : permissionArray) {
            if (!isPermissionGranted(mActivity, permission))
                return false;
        }

        return true;

    }

    /***
     * 申请权限，使用游戏弹窗UI
     *
     * @param title          标题
     * @param content        内容
     * @param deniedContent  取消描述
     * @param event          事件名
     * @param confirmRunable 确认回调
     * @param cancelRunable  取消回调
     */
    public void requestPermissionsTopUI(String title, String content, String deniedContent, String event, Runnable confirmRunable, Runnable cancelRunable) {
        if (mActivity == null)
            return;

        if (permissionArray == null || permissionArray.length == 0)
            return;

        confirmCallback = confirmRunable;
        cancelCallback = cancelRunable;
        this.title = title;
        descript = content;
        denyDescript = deniedContent;

        // This is the preference key for the denial count; for example, event "camera" gives
        // "camera_reject".
        eventName = String.format("%s_reject", event);

        // The dialog stays over the system prompt requested on the next line and is closed in
        // onRequestPermissionsResult.
        JeCustomDialog.showPermissionDialog(mActivity, title, content);
        requestPermissions(mActivity, permissionArray, RESULT_PERMISSION);
    }

    /**
     * Unlike the AskUI and TopUI variants, this does not set eventName or denyDescript. A denial
     * here is counted under the key and shown with the text left by an earlier call.
     */
    public void requestPermissions(String title, String content, Runnable confirmRunable, Runnable cancelRunable) {
        if (mActivity == null)
            return;

        if (permissionArray == null || permissionArray.length == 0)
            return;

        confirmCallback = confirmRunable;
        cancelCallback = cancelRunable;

        String sureDesc = mActivity.getString(R.string.je_confirm_known);

        // The system prompt is only requested when confirm is pressed. The cancel button runs the
        // stored cancel callback and leaves both callbacks stored.
        JeCustomDialog.showTipDialog(mActivity, title, content, sureDesc, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(mActivity, permissionArray, RESULT_PERMISSION);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) cancelCallback.run();
            }
        });

    }

    /***
     * 申请权限，使用游戏弹窗UI
     *
     * @param title          标题
     * @param content        内容
     * @param deniedContent  取消描述
     * @param event          事件名
     * @param confirmRunable 确认回调
     * @param cancelRunable  取消回调
     */
    public void requestPermissionsAskUI(String title, String content, String deniedContent, String event, Runnable confirmRunable, Runnable cancelRunable) {
        if (mActivity == null)
            return;

        if (permissionArray == null || permissionArray.length == 0)
            return;

        confirmCallback = confirmRunable;
        cancelCallback = cancelRunable;
        this.title = title;
        descript = content;
        denyDescript = deniedContent;

        eventName = String.format("%s_reject", event);

        // The result only feeds the log line below; the same tip dialog is shown either way.
        boolean isShowRequest = isShouldShowRequest(mActivity, permissionArray);
        LogHelper.logD("JePermissionsManager requestPermissions " + "检查是否显权限询问 isShowResuest: " + isShowRequest);

        // 显示询问
        String sureDesc = mActivity.getString(R.string.je_confirm_known);

        JeCustomDialog.showTipDialog(mActivity, title, content, sureDesc, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(mActivity, permissionArray, RESULT_PERMISSION);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) cancelCallback.run();
            }
        });
    }

    /**
     * The platform delivers the result to the activity, not here, so the activity has to forward
     * it to onRequestPermissionsResult.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private boolean isPermissionDeniedPermanently(Activity activity, String permission) {
        // shouldShowRequestPermissionRationale is also false for a permission that was never
        // requested, so an unrequested permission counts as permanently denied too.
        return !isPermissionGranted(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private boolean isPermissionGranted(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isShouldShowRequest(Activity activity, String[] permissions) {
        // Stops at the first permission not in that state. For example, with one granted and one
        // blocked permission, the granted one returns false. The method returns true only when
        // every permission is blocked, or when the array is empty.
        for (String permission : permissions) {
            // 当前的权限未被永久拒绝
            if (!isPermissionDeniedPermanently(activity, permission)) {
                LogHelper.logD("JePermissionsManager requestPermissions " + "isShouldShow: false " + " permission: " + permission);

                return false;
            }
        }
        LogHelper.logD("JePermissionsManager requestPermissions " + "isShouldShow: true");

        return true;
    }

    /**
     * 权限回调实现
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mActivity == null)
            return;

        // Closes the TopUI dialog for any request code, before the code is checked.
        JeCustomDialog.closePermissionDialog();

        if (requestCode == RESULT_PERMISSION) {

            // Re-checks the whole bound array instead of reading grantResults, so this succeeds
            // only when every bound permission is granted.
            if (checkPermission()) {
                if (confirmCallback != null) confirmCallback.run();
            } else {
                // Example: the first denial reads 0, runs cancel and stores 1. The next denial for
                // the same key reads 1, shows the settings dialog and stores 2. A later grant does
                // not reset the count.
                int count = SharePreferenceUtils.getPrefInt(eventName, 0);

                // 第一次拒绝弹窗提示
                if (count == 0) {
                    if (cancelCallback != null) cancelCallback.run();
                } else {
                    // 第二次拒绝提示去开启
                    toSettingRequest();
                }

                count++;
                SharePreferenceUtils.setPrefInt(eventName, count);
            }

        }

        // Cleared on every result, including other request codes. The settings dialog opened above
        // keeps its own reference to the cancel callback.
        confirmCallback = null;
        cancelCallback = null;
    }

    private void toSettingRequest() {
        // Copied to a local because onRequestPermissionsResult clears cancelCallback as soon as
        // this method returns.
        final Runnable cancel = cancelCallback;

        String goTitle = mActivity.getString(R.string.permission_go_setting);
        String cancelTitle = mActivity.getString(R.string.permission_continue_game);

        String title = mActivity.getString(R.string.permission_denied);

        JeCustomDialog.showTipDialog(mActivity,
                title,
                denyDescript,
                goTitle,
                cancelTitle,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks again and then opens the settings page. Unless another request
                        // stores new callbacks in the meantime, the result arrives with both
                        // callbacks cleared.
                        requestPermissions(mActivity, permissionArray, RESULT_PERMISSION);
                        PermissionPageManagement.Instance().goToSetting(mActivity);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancel != null) cancel.run();
                    }
                }
        );
    }
}
