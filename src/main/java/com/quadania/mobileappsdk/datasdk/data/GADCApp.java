/*
 * Collects app and system facts into the inherited dataMap: package name, version code and name,
 * install and update times, build time, boot time, SDK versions and an optional ohos platform
 * version. build fills the map on its first call and returns the same map on later calls. Optional
 * lookups go through reflection, and each block has its own catch, so one failure does not stop
 * later entries. A static helper reads manifest meta-data.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.ReflectUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GADCApp extends GADCIData {
    /**
     * Stored as sdk_version in every built map.
     */
    public static final String SDK_VERSION_NAME = "3.5.2";

    /**
     * @param context 上下文
     */
    public GADCApp(Context context) {
        super(context);
    }

    /**
     * 简单描述：返回构造表的值
     *
     * @return 返回构造表的值
     */
    @Override
    public GADCHashMap build() {
        // Any entry already in the map counts as a finished build, so later calls skip all lookups
        // and return the stored values.
        if (dataMap.size() > 0) {
            return dataMap;
        }
        try {
            dataMap.put("app_name", context.getPackageName());
            // If the package lookup throws, every entry after app_name in this block is left out,
            // yet the steps below still run.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            dataMap.put("app_ver_code", "" + pInfo.versionCode);
            dataMap.put("app_ver_name", pInfo.versionName);
            dataMap.put("app_ver_update", formatDate(pInfo.lastUpdateTime));
            dataMap.put("app_ins_update", formatDate(pInfo.firstInstallTime));
            dataMap.put("app_ver_update_millis",
                    formatDateSSS(pInfo.lastUpdateTime));
            dataMap.put("app_ins_update_millis",
                    formatDateSSS(pInfo.firstInstallTime));
            dataMap.put("sys_b_time_millis",
                    formatDateSSS(Long.parseLong("" + Build.TIME)));
            // Boot wall-clock time is now minus time since boot: with now at 1,000,000 ms and
            // 400,000 ms elapsed, 600,000 ms is formatted.
            dataMap.put(
                    "sys_startup_millis",
                    formatDateSSS(System.currentTimeMillis()
                            - SystemClock.elapsedRealtime()));

        } catch (Throwable e) {
            GADCLog.e(e, "NameNotFoundException error");
        }

        dataMap.put("sdk_version", SDK_VERSION_NAME);

        try {
            // Calls getFrameworkVersion on the host singleton by reflection, with the class given
            // as a string; any failure is printed and skipped, and only a String result is stored.
            Object object = ReflectUtils.reflect("com.quadania.mobileappsdk.common.IZTLibBase").method("getInstance").method("getFrameworkVersion").get();
            if (object instanceof String) {
                dataMap.put("b_sdk_version", (String) object);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            // The platform-version property is read only when the ohos version call returned text,
            // and that text serves as its fallback.
            if (!TextUtils.isEmpty(getHarmonyOsVersion())) {
                dataMap.put("b_harmonyos_version", getHarmonyPlatformVersion(mHarmonyOsVersion));
            }
        } catch (Throwable throwable) {
        }
        return dataMap;
    }

    /**
     * Cached results of the ohos version probe; isExecuted limits the reflective call to one per
     * instance, even when it returned null.
     */
    private String mHarmonyOsVersion = null;
    private boolean isExecuted = false;

    /**
     * 判断是否是鸿蒙操作系统
     *
     * @return 是 返回鸿蒙系统版本号 不是 null
     */
    private String getHarmonyOsVersion() {
        if (TextUtils.isEmpty(mHarmonyOsVersion) && !isExecuted) {
            mHarmonyOsVersion = callSystemVersionMethod("getVersion");
            isExecuted = true;
        }
        return mHarmonyOsVersion;
    }

    /**
     * Invokes the named public no-argument method on the ohos SystemVersion class as a static
     * call; on devices without that class, or on any error, null is returned.
     */
    private String callSystemVersionMethod(String methodName) {
        Class<?> clazz;
        String result = null;
        try {
            clazz = Class.forName("ohos.system.version.SystemVersion");
            Method m = clazz.getMethod(methodName);
            m.setAccessible(true);
            result = (String) m.invoke(clazz);
        } catch (Throwable t) {
        }
        return result;
    }

    private String mHarmonyPlatformVersion = null;

    // 鸿蒙操作系统 版本号
    private String getHarmonyPlatformVersion(String defaultValue) {
        // Only a non-empty value is kept, so an empty stored value leads to another property read
        // on the next call.
        if (TextUtils.isEmpty(mHarmonyPlatformVersion)) {
            mHarmonyPlatformVersion = getProp("hw_sc.build.platform.version", defaultValue);
        }
        return mHarmonyPlatformVersion;
    }

    // 调用系统方法
    private String getProp(String key, String defaultValue) {
        String result = defaultValue;
        try {
            // android.os.SystemProperties.get is reached by reflection; an empty value or any
            // failure yields defaultValue.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            result = (String) method.invoke(spClz, key);
            if (TextUtils.isEmpty(result)) {
                result = defaultValue;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * 简单描述：返回yyyyMMddHHmmss格式的时间
     *
     * @param date 时间
     * @return 返回yyyyMMddHHmmss格式的时间
     */
    private String formatDate(long date) {
        // A new formatter per call means no SimpleDateFormat is shared between threads; Locale.US
        // keeps ASCII digits, and the device's default time zone applies; the result is 14 digits.
        Locale locale = Locale.US;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
                locale);
        return formatter.format(date);
    }

    /**
     * 简单描述：返回yyyyMMddHHmmssSSS格式的时间
     *
     * @param date 时间
     * @return 返回yyyyMMddHHmmssSSS格式的时间
     */

    private String formatDateSSS(long date) {
        // Same as formatDate with three millisecond digits added, 17 digits in all.
        Locale locale = Locale.US;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                locale);
        return formatter.format(date);
    }

    /**
     * 简单描述：获取AndroidMenifest 中定义meta-data值
     *
     * @param context 上下文
     * @param target  需要获取的key值
     * @return 返回需要获取的值
     */
    public static String getMetadata(Context context, String target) {
        // Stays null when there is no meta-data bundle, the key is absent or any lookup throws;
        // otherwise the value's toString text is returned.
        String setting = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                setting = ai.metaData.get(target).toString();
            }
        } catch (Exception e) {
        }
        return setting;
    }

}
