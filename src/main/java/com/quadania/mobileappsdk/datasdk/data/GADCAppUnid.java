/*
 * Produces and persists identifiers for the app install: an app unid, a GAID-style UUID, the MAC
 * address, the IMEI and the Android ID. Each value is first read from GADCPreferences or a static
 * field, and is computed and saved only when that value is empty, so repeated calls return the
 * stored value. A new unid is built from the MAC, else the IMEI, else a fixed base string,
 * followed by the current time in base 32, then reversed and rotated. MAC, IMEI and Android ID
 * come back empty when config.gadc.is_gplay is "1".
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMapX;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GADCAppUnid {
    /**
     * Lets getMac(Context) probe the hardware at most once per process, even if the stored MAC
     * stays empty.
     */
    private static boolean m_doFirst = true;
    /**
     * Process-wide IMEI cache; once it is non-empty it is returned without touching
     * TelephonyManager again.
     */
    public static String m_gloableImei = "";//imei码

    /*
    appUnid获取逻辑：先从存储中读取，为空就新生成并保存
    :param context:
    :return:
    */
    public static String handleStorageAppUnid(Context context) {
        String strAppUnid = GADCPreferences.getAppUnidInternal(context);
        //如果存储为空，就生成新的unid
        if (TextUtils.isEmpty(strAppUnid)) {
            // The new value is saved at once, so later calls reuse it instead of generating a
            // different id.
            strAppUnid = getNewAppunid(context);
            //保存到存储
            GADCPreferences.saveAppUnidInternal(context, strAppUnid);
        }
        return strAppUnid;
    }

    /**
     * 获取最终appuuid
     *
     * @param context
     * @return
     */
    public static String getAppunid(Context context) {
        String appuuid = "";
        appuuid = handleStorageAppUnid(context);
        return appuuid;
    }

    /**
     * 制作新的appid
     *
     * @param context
     * @return
     */
    private static String getNewAppunid(Context context) {
        //获取mac地址，不一定有
        String strMac = getMac(context);
        //获取imei号，也不一定有
        String strImei = imei(context);
        //拿到时间
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSSSS").format(Calendar.getInstance().getTime());
        String base = "7abb1499522e";
        // The time string has 19 digits, yyyyMMddHHmmss plus milliseconds padded to five digits;
        // BigInteger holds it exactly, and stime writes it in base 32 with digits 0-9 and A-V.
        String stime = baseString(new BigInteger(time), 32);

        String strAppId = "";
            // Source priority: a MAC gives "2" plus the MAC without colons; else a non-empty IMEI
            // other than fifteen zeros gives "3" plus the IMEI; else "2" plus the fixed base
            // string.
            try {
                //拼接的字符串
                String content = "";
                //从mac地址拼接
                if (TextUtils.isEmpty(strMac)) {
                    //macNull
                    //从imei获取
				    if (!TextUtils.isEmpty(strImei) && !"000000000000000".equals(strImei)) {
                        content = "3" + strImei;
                    } else {
                        content = "2" + base;
                    }
                } else {
                    //新的这个id取值为
                    base = strMac.replaceAll(":", "");
                    content = "2" + base;
                }

                // The time digits go last, so after reversal they lead the id.
                content += stime;

                //反转字符串
                strAppId = reverseString(content);
                //前4位移到第15位之后
                if (strAppId.length() > 15) {
                    // Example: ABCDEFGHIJKLMNOPQRST becomes EFGHIJKLMNO + ABCD + PQRST; ids of 15
                    // characters or fewer are only reversed.
                    strAppId = strAppId.substring(4, 15) + strAppId.substring(0, 4) + strAppId.substring(15);
                }
            } catch (Exception ex) {
                //公式：字符串 ＝ 2 + base + 32进制编码的时间
                //反转字符串
                strAppId = "2" + base;
                // The catch repeats the reverse and rotate steps on "2" plus base and skips the
                // IMEI branch.
                strAppId += stime;

                strAppId = reverseString(strAppId);
                if (strAppId.length() > 15) {
                    strAppId = strAppId.substring(4, 15) + strAppId.substring(0, 4) + strAppId.substring(15);
                }
            }
            return strAppId;
    }


    /**
     * 获取mac，有wlan0时只取wlan0的地址，获取不到则返回空
     *
     * @return
     */
    private static String getMac() {
        String macSerial = "";
        try {
            // Scans every network interface; when one is named wlan0 only its address counts,
            // otherwise the first non-null address in the map's iteration order is taken.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (all != null && !all.isEmpty()) {
                Map<String, byte[]> macs = new GADCHashMapX<String, byte[]>();
                boolean hasWlan0 = false;
                for (NetworkInterface nif : all) {
                    String name = nif.getName();
                    if (name.equalsIgnoreCase("wlan0")) {
                        hasWlan0 = true;
                    }
                    // getHardwareAddress may return null; such entries are still put in the map
                    // but skipped below.
                    byte[] address = nif.getHardwareAddress();
                    macs.put(name, address);
                }
                for (Map.Entry<String, byte[]> mac : macs.entrySet()) {
                    String key = mac.getKey();
                    if (hasWlan0 && !key.equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] address = mac.getValue();
                    if (address == null) {
                        continue;
                    }
                    StringBuilder macbuilder = new StringBuilder();
                    for (byte b : address) {
                        // Each byte becomes two uppercase hex digits and a colon: bytes 0A and FF
                        // give "0A:FF:", then the trailing colon is removed to give "0A:FF".
                        macbuilder.append(String.format("%02X:", b));
                    }
                    if (macbuilder.length() > 0) {
                        macbuilder.deleteCharAt(macbuilder.length() - 1);
                    }
                    // Returns on the first address that passes, so a zero-length address yields an
                    // empty string without trying the others.
                    return macbuilder.toString();
                }
            }
        } catch (Throwable e) {
        }
        // Reached when no address qualifies or the scan throws, giving an empty string.
        return macSerial;
    }

    /**
     * 获取imei码，没有或者不正确，那就为空字符串
     *
     * @param ctx
     * @return
     */
    public static String imei(Context ctx) {
        try {
            // google geo 版本不获取imei，其余正常获取
            String isGplay = GADCPreferences.getUserInfo("config.gadc.is_gplay");
            if (!TextUtils.isEmpty(isGplay) && "1".equals(isGplay)) {
                return "";
            }
            // On API levels above 28 no lookup is made, and the cached value is returned; it is
            // empty unless already set.
            if (!TextUtils.isEmpty(m_gloableImei) || Build.VERSION.SDK_INT > 28) {
                Log.d("gadc", "m_gloableImei=" + m_gloableImei);
                return m_gloableImei;
            }
            // 有权限时通过反射获取IMEI
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
                Method method = telephonyManager.getClass().getMethod("getImei");
                method.setAccessible(true);
                m_gloableImei = (String) method.invoke(telephonyManager);
            }
            if (!TextUtils.isEmpty(m_gloableImei)) {
                return m_gloableImei;
            }
        } catch (Throwable e) {
        }
        // Any exception returns whatever the cache holds, normally an empty string.
        return m_gloableImei;
    }


    /**
     * 反转字符串
     *
     * @param strContent
     * @return
     */
    private static String reverseString(String strContent) {
        // Reverses by recursive halving: for "abcd", n/2 is 2, so it returns reverse("cd") +
        // reverse("ab"), which is "dcba".
        int n = strContent.length();
        if (n <= 1)
            return strContent;
        String s1 = strContent.substring(0, n / 2);
        String s2 = strContent.substring((n / 2), n);
        return reverseString(s2) + reverseString(s1);
    }
    /*base_string转换
    把整数转换成指定进制的字符串
     */
    private static String baseString(int caseData, int base) {
        // Digits come out most significant first; 0 itself maps to the empty string, so only
        // positive input produces digits.
        if (caseData == 0) {
            return "";
        }
        String strData = baseString((caseData / base), base) + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(caseData % base);
        return strData;
    }

    /**
     * base_Long
     *
     * @param bigint
     * @param base
     * @return
     */
    private static String baseString(BigInteger bigint, int base) {
        // Same recursion on BigInteger: 100 in base 32 is 3*32 + 4, giving "34".
        if (bigint.signum() == 0) {
            return "";
        }
        BigInteger bigBase = BigInteger.valueOf(base);
        String strData = baseString((bigint.divide(bigBase)), base) + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt((bigint.mod(bigBase)).shortValue());
        return strData;
    }

    /**
     * 获取 gaid
     *
     * @param context
     * @return
     */
    public static String getGAID(Context context) {
        //从preference 获取gaid
        String gaid = GADCPreferences.getConfigGAIDInternal(context);
        if (!TextUtils.isEmpty(gaid)) {
            //如果gaid不是uuid standard 就直接设置为空串
            boolean isUuidStandard = gaid.length() > 64 ? true : false;
            if (isUuidStandard) {
                gaid = "";
            }
        }
        if (TextUtils.isEmpty(gaid)) {
            //生成新的uuid 用来获取
            gaid = UUID.randomUUID().toString();
            // The generated UUID is saved, so later calls return the same value.
            GADCPreferences.saveConfigGAIDInternal(context, gaid);
        }
        return gaid;
    }

    public static String getMac(Context context) {
        // google geo 版本不获取mac，其余正常获取
        String isGplay = GADCPreferences.getUserInfo("config.gadc.is_gplay");
        if (!TextUtils.isEmpty(isGplay) && "1".equals(isGplay)) {
            return "";
        }
        // The stored MAC wins; the hardware scan runs only on the first call in the process that
        // finds no stored value, and its result is saved even when empty.
        String mac = GADCPreferences.getConfigMacInternal(context);
        if (m_doFirst && TextUtils.isEmpty(mac)) {
            mac = getMac();
            GADCPreferences.saveConfigMacInternal(context, mac);
            m_doFirst = false;
        }
        return mac;
    }

    /**
     * 获取androidID
     */

    public static String getAndroidID(Context context) {
        try {
            // google geo 版本不获取androidID，其余正常获取
            String isGplay = GADCPreferences.getUserInfo("config.gadc.is_gplay");
            if (!TextUtils.isEmpty(isGplay) && "1".equals(isGplay)) {
                return "";
            }

            // The Android ID is cached under this preference key; Settings.Secure is read only
            // when the stored value is empty, and any exception returns an empty string.
            String androidIDName = "_giantdcconfigandroid_id_";
            String androidID = GADCPreferences.getGADCSharedPrefs(context, androidIDName);
            if (TextUtils.isEmpty(androidID)) {
                androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                GADCPreferences.setGADCSharedPrefs(context, androidIDName, androidID);
            }
            return androidID;
        } catch (Exception e) {
            return "";
        }
    }

}
