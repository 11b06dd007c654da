/*
 * Splits a string by a regular expression, giving an empty array when the input is null.
 */
package com.quadania.mobileappsdk.utils;

public class RegexUtils {

    public static String[] getSplits(String input, String regex) {
        return input == null ? new String[0] : input.split(regex);
    }
}
