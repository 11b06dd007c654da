/*
 * Reads the app's signing certificates through PackageManager and hashes the first one. Any
 * exception, or no signatures at all, gives "".
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class Md5Util {

    /**
     * @return the MD5 of the app's first signing certificate, or "" when it can't be read
     */
    public static String getSignMd5Str() {
        try {
            Context context = Utils.getApp();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                // Hashing and its text form come from strMD5 in a different class with the same
                // simple name, hence the full name.
                return com.quadania.mobileappsdk.sdk.Md5Util.strMD5(signatures[0].toByteArray());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
