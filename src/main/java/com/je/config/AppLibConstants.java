/*
 * Holds five library name strings as public constants; the class has no other state or behavior.
 */
package com.je.config;

public class AppLibConstants {

    public static final String LIB_BUGLY = "Bugly";
    public static final String LIB_JELIB = "jelib";
    public static final String LIB_GNATIVEKIT = "GNativekit";

    public static final String LIB_Bootstrap = "bootstrap";

    public static final String LIB_RALVIDOR_SDK = "ralvidor-sdk";
}
