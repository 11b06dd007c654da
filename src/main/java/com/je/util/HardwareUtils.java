/*
 * Static probes of CPU and storage that read a kernel file, a sysfs folder, Build constants or
 * StatFs, with a fallback when the first source gives nothing. No state is shared. The storage
 * methods return 0 instead of throwing, and formatSize turns byte counts into text.
 */
package com.je.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * CPU and storage facts of the device.
 */
public class HardwareUtils {

    /**
     * The "Hardware" line of /proc/cpuinfo; Build.HARDWARE where the kernel gives none.
     */
    public static String getHardWare() throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Returns the trimmed text after the first colon; a Hardware line without a colon
                // is skipped.
                if (line.startsWith("Hardware")) {
                    int colon = line.indexOf(':');
                    if (colon >= 0) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        }
        // Reached when no usable Hardware line exists; an unreadable cpuinfo throws instead.
        return Build.HARDWARE;
    }

    /**
     * The cpuN folders under /sys/devices/system/cpu, else the processors the runtime sees.
     */
    public static int getNumberOfCPUCores() {
        // Matches names like cpu0 or cpu12 but not cpufreq or cpuidle, because the name must be
        // cpu followed only by digits.
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(
                file -> Pattern.matches("cpu[0-9]+", file.getName()));
        if (cpus != null && cpus.length > 0) {
            return cpus.length;
        }
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCPUABI() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }

    public static long getFreeExternalMemory() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTotalExternalMemory() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Example: 1536 gives "1.50KB", 5 gives "5B".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // The loop stops at TB, so e.g. 2048 TB is shown as "2048.00TB" rather than a larger unit.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
