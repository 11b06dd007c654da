/*
 * Subclasses FileProvider and adds static file helpers. SaveVideo writes each video into
 * MediaStore in three steps: insert a pending row, stream the bytes, then clear the pending flag.
 * FileCopy copies between plain paths. Both use the private copy loop and log failures instead of
 * throwing them.
 */
package com.je.sdks.social;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.je.natives.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file provider (authority PACKAGE.provider, paths in res/xml/je_file_paths), through
 * which the installer reads a downloaded APK; and files handed to the gallery: videos saved into
 * the shared Movies collection, names and copies.
 */
public class FileProviderUtil extends FileProvider {

    /**
     * Each existing file becomes a video of the gallery under Movies/app name; missing ones are skipped.
     */
    public static void SaveVideo(Activity activity, String[] videoPaths) {
        ContentResolver resolver = activity.getContentResolver();
        // This is a relative path inside shared storage, e.g. Movies/ followed by the app's label,
        // which is used as the folder name unchanged.
        String folder = Environment.DIRECTORY_MOVIES + "/" + activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        for (String path : videoPaths) {
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                LogHelper.logE("SaveVideo: no file " + path);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
            // IS_PENDING 1 hides the row from other apps until the bytes are written and the flag
            // is cleared below.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                LogHelper.logE("SaveVideo: not inserted " + path);
                continue;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            } catch (Exception e) {
                LogHelper.logE("SaveVideo " + path + " : " + e);
                // A failed copy deletes the inserted row, so no empty or partial entry is left
                // behind.
                resolver.delete(uri, null, null);
                continue;
            }
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
    }

    /**
     * The last part of a path or URL: "a/b/c.png" gives "c.png".
     */
    public static String getFileNameByUrl(String url) {
        int slash = url.lastIndexOf('/');
        return slash >= 0 ? url.substring(slash + 1) : url;
    }

    public static boolean FileCopy(String src, String dst) {
        File target = new File(dst);
        // Parent folders are created first; if that fails, opening the output stream throws and
        // false is returned.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // Any exception, such as a missing source, gives false; an existing target file is
        // overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            LogHelper.logE("FileCopy " + src + " -> " + dst + " : " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies in 8 KB chunks until read returns -1; the streams are closed by the callers'
        // try-with-resources, not here.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
