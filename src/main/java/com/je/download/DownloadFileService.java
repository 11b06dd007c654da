/*
 * Downloads one URL on a new background thread and writes it to NAME.apk. The file goes to the
 * app's external Download folder, or to the internal one when external storage is unavailable.
 * Progress, success and failure are posted to the listener through activity.runOnUiThread, so the
 * listener only runs on the main thread. On any exception the partial file is deleted before the
 * error is reported.
 */
package com.je.download;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP(S) to the app's Download folder as NAME.apk, off the main thread.
 * The listener hears, on the main thread, the progress in percent (when the size is known), then
 * the saved path or the error.
 */
public class DownloadFileService {
    private final String url;
    private final String name;
    private final Activity activity;
    private final DownloadFileUInterface listener;

    public DownloadFileService(String url, String name, Activity activity, DownloadFileUInterface listener) {
        this.url = url;
        this.name = name;
        this.activity = activity;
        this.listener = listener;
    }

    public void download() {
        // Each call starts its own thread, so two calls on one instance write the same file at the
        // same time.
        new Thread(this::run, "DownloadFileService").start();
    }

    private void run() {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // inside the internal files dir.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        // An existing file of this name is overwritten.
        File target = new File(dir, name + ".apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 seconds, and each read may wait up to 30 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Redirects the connection follows end in their final code; any code other than 200,
            // including 206, counts as an error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            // This is -1 when the server sends no length; then the progress stays -1 and
            // onProgress is never called.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: total 200000 bytes, after the first 16384-byte read,
                    // 16384*100/200000 gives 8. Multiplying before dividing keeps whole percents,
                    // and the long math avoids overflow on large files.
                    int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    // Only a change of the whole-percent value posts an update, so at most about
                    // 101 callbacks are posted, not one per buffer.
                    if (progress >= 0 && progress != lastProgress) {
                        lastProgress = progress;
                        final int p = progress;
                        activity.runOnUiThread(() -> listener.onProgress(p));
                    }
                }
            }
            final String path = target.getAbsolutePath();
            // Reached only after try-with-resources has closed the file, so the path points at a
            // complete file.
            activity.runOnUiThread(() -> listener.onDownloadFinished(path));
        } catch (Exception e) {
            target.delete();
            // Falls back to the exception's toString when it has no message, so the listener never
            // gets a null message.
            final String message = String.valueOf(e.getMessage() != null ? e.getMessage() : e);
            activity.runOnUiThread(() -> listener.onDownloadError(message));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
