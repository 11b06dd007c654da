package com.quadania.mobileappsdk.datasdk.internal;

/**
 * The data SDK's name for the SDK's reflection helper.
 */
public class ReflectUtils {

    public static com.quadania.mobileappsdk.utils.ReflectUtils reflect(String className) {
        return com.quadania.mobileappsdk.utils.ReflectUtils.reflect(className);
    }
}
