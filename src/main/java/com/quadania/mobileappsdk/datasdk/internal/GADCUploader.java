package com.quadania.mobileappsdk.datasdk.internal;

/**
 * The data-collection upload target. The collecting SDK itself is not in this build.
 */
public class GADCUploader {
    public static String DATA_COLLECT_HOST = "data.m-vendor.example";
}
