/*
 * Picks a maker-specific permission editor by the lowercased manufacturer name, for three makers,
 * and starts it only when some activity resolves the intent. In every other case, or when that
 * start throws, it opens the system app details page for this package.
 */
package com.je.natives.permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.je.natives.LogHelper;

/**
 * Opens the page where the user grants this app's permissions: the maker's own permission editor
 * where the maker has one, else the system's app details page.
 */
public class PermissionPageManagement {
    private static PermissionPageManagement instance;

    public static PermissionPageManagement Instance() {
        if (instance == null) {
            instance = new PermissionPageManagement();
        }
        return instance;
    }

    public void goToSetting(Activity activity) {
        String pkg = activity.getPackageName();
        // Lowercasing lets one contains test match whatever case the build reports; a null
        // manufacturer matches no maker.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        Intent intent = null;
        if (maker.contains("xiaomi")) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", pkg);
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            intent.putExtra("packageName", pkg);
        } else if (maker.contains("meizu")) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", pkg);
        }
        // The resolveActivity check covers builds of those makers that lack the screen; they fall
        // through to the details page.
        if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(intent);
                return;
            } catch (Exception e) {
                LogHelper.logE("goToSetting " + e);
            }
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        // This fallback is not caught, so a failure here reaches the caller.
        activity.startActivity(details);
    }
}
