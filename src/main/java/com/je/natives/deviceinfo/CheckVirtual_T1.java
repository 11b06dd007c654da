/*
 * Returns true at the first check that matches, in this order: the build property strings, the
 * presence of any listed device file, and a network operator name equal to "android" ignoring
 * case. String.valueOf turns a null build field into "null", so none of the string tests can
 * throw.
 */
package com.je.natives.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Tells an emulator from a device by its build properties, the emulator's own device files and the
 * operator name emulators report.
 */
public class CheckVirtual_T1 {
    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace",
            "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd"
    };

    public static boolean isEmulator(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        // && binds tighter than ||, so test-keys counts only together with an sdk product, and a
        // generic brand only together with a generic device.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("test-keys") && product.contains("sdk")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic")
                || product.contains("sdk_gphone") || product.equals("google_sdk") || product.equals("sdk")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")) {
            return true;
        }
        // The first of these paths that exists decides; the telephony service is never queried in
        // that case.
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service gives false here rather than an error.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }
}
