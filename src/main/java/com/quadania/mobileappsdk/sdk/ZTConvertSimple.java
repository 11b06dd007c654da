package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * Login conversion results; override the ones wanted.
 */
public class ZTConvertSimple {

    public void onSuccess(ZTSDK sdk, IZTLibBase lib) {
    }

    public void onSuccess(int code, IZTLibBase lib) {
    }

    public void onFailure(Throwable t, String msg, IZTLibBase lib) {
    }
}
