package com.je.natives.bugreport;

import android.content.Context;

import com.je.natives.LogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Crash reporting: an uncaught exception is written to files/crash/crash-TIME.txt with the report
 * id before the previous handler (the platform's) ends the process. Without an id nothing is set up.
 */
public class BuglyInitiator {
    private static boolean sInstalled = false;

    public static void initCrashReport(String appId, Context context) {
        if (appId == null || appId.isEmpty()) {
            LogHelper.logE("initCrashReport: no app id");
            return;
        }
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        final File dir = new File(context.getApplicationContext().getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")))) {
                out.println("appId: " + appId);
                out.println("thread: " + thread.getName());
                error.printStackTrace(out);
            } catch (Exception e) {
                LogHelper.logE("crash report not written: " + e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
