/*
 * Resolves a path to an InputStream through open. The stream is then buffered into a byte array,
 * decoded as UTF-8 text, copied to a file, or only checked to see if it opens. Errors are logged
 * and become null, false or no file instead of being thrown.
 */
package com.je.util;

import android.content.Context;

import com.je.natives.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads asset bundles for the game. A path is an asset of the APK ("bundles/a.ab", or Unity's
 * streaming path "jar:file://...apk!/assets/bundles/a.ab"), or an absolute file path.
 */
public class UnityAssetsLoader {
    private static final String ASSETS_MARK = "!/assets/";

    public static byte[] LoadAssetbundle(String path, Context context) {
        try (InputStream in = open(path, context)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (Exception e) {
            LogHelper.logE("LoadAssetbundle " + path + " : " + e);
            return null;
        }
    }

    public static String LoadAssetbundleText(String path, Context context) {
        byte[] data = LoadAssetbundle(path, context);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static void MoveStreamAssetbundle(String path, String outputPath, Context context) {
        File target = new File(outputPath);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The source opens before the target, so a missing source leaves any existing file at
        // outputPath untouched.
        try (InputStream in = open(path, context); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (Exception e) {
            LogHelper.logE("MoveStreamAssetbundle " + path + " -> " + outputPath + " : " + e);
        }
    }

    public static boolean IsExistAssetbundle(String path, Context context) {
        // Opens and closes the stream without reading; the bundle exists when open succeeds.
        try (InputStream in = open(path, context)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static InputStream open(String path, Context context) throws IOException {
        int mark = path.indexOf(ASSETS_MARK);
        if (mark >= 0) {
            return context.getAssets().open(path.substring(mark + ASSETS_MARK.length()));
        }
        // Only absolute paths are read from the file system; any other relative path is taken as
        // an asset name.
        if (path.startsWith("/")) {
            return new FileInputStream(path);
        }
        return context.getAssets().open(path);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
