/*
 * Copies every file listed under the patchs asset folder into the app's private files directory on
 * a worker thread, and reports the outcome through PatchListener. The version name stored in the
 * JePatchs preferences decides whether to run. It is written after any run that finishes without
 * throwing, even one that found no files. A later start with the same version therefore skips the
 * copy, while a run that fails partway stores nothing and is retried in full next time.
 */
package com.je.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.je.natives.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resource patch check at start: on the first start of each app version the patch files shipped
 * in the assets folder "patchs" are extracted to files/patchs. Runs off the main thread; onFinsh
 * gets true when files were extracted, false when nothing was to do or extraction failed.
 */
public class JePatchsHandler {
    public static final String ASSET_DIR = "patchs";
    private static final String PREF_KEY = "native_patch_version";

    public interface PatchListener {
        void onFinsh(boolean result);
    }

    public void onPatchListener(final Activity activity, final PatchListener listener) {
        final Context context = activity.getApplicationContext();
        // The listener is called on this worker thread, not on the main thread, so a listener that
        // touches views has to post back itself.
        new Thread(() -> {
            boolean result = false;
            try {
                result = extractIfNeeded(context);
            } catch (Exception e) {
                LogHelper.logE("JePatchsHandler: " + e);
            }
            if (listener != null) {
                listener.onFinsh(result);
            }
        }, "JePatchsHandler").start();
    }

    private boolean extractIfNeeded(Context context) throws IOException, PackageManager.NameNotFoundException {
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        SharedPreferences prefs = context.getSharedPreferences("JePatchs", Context.MODE_PRIVATE);
        // String.valueOf turns a null versionName into "null", so a null version is stored and
        // compared as that fixed string and the copy still runs only once.
        if (String.valueOf(version).equals(prefs.getString(PREF_KEY, null))) {
            return false;
        }
        AssetManager assets = context.getAssets();
        String[] names = assets.list(ASSET_DIR);
        int count = 0;
        if (names != null) {
            File dir = new File(context.getFilesDir(), ASSET_DIR);
            dir.mkdirs();
            for (String name : names) {
                // Each asset is written under its own name, replacing any file already there.
                try (InputStream in = assets.open(ASSET_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                count++;
            }
        }
        // This line is reached only after every file was copied, so a partial copy never marks the
        // version as done.
        prefs.edit().putString(PREF_KEY, String.valueOf(version)).apply();
        // A first run with an empty asset folder still stores the version but reports false.
        return count > 0;
    }
}
