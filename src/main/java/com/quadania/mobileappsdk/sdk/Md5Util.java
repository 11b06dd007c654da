/*
 * Computes MD5 digests as 32-character lower-case hex strings, either from a string's UTF-8 bytes
 * or from raw bytes.
 */
package com.quadania.mobileappsdk.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    /**
     * @return the lower-case hex MD5 of the text's UTF-8 bytes
     */
    public static String strMD5(String text) {
        return strMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String strMD5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x prints a negative byte as its unsigned value, so -1 gives "ff" and 10 gives
                // "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
