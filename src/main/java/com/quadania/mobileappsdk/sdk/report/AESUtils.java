package com.quadania.mobileappsdk.sdk.report;

import android.text.TextUtils;
import android.util.Base64;

import com.quadania.mobileappsdk.utils.Utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads values the SDK keeps encrypted in its preferences (the player's phone number): Base64 of
 * AES/ECB/PKCS5 with the MD5 of the package name as key.
 */
public class AESUtils {

    /**
     * @return the plain text, or "" when the value is empty or can't be decrypted
     */
    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(Utils.getApp().getPackageName().getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
        } catch (Throwable e) {
            return "";
        }
    }
}
