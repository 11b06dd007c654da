/*
 * Turns a null string into the empty string, and passes any other string through unchanged.
 */
package com.quadania.mobileappsdk.utils;

public class StringUtils {

    public static String getUnNullString(String s) {
        return s == null ? "" : s;
    }
}
