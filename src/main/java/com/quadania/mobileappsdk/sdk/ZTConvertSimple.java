package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * Login conversion results; override the ones wanted. Unless overridden, a refused conversion
 * (the server's code) or a failed one (-1) reaches the game as the login result, what 1.
 */
public class ZTConvertSimple {

    public void onSuccess(ZTSDK sdk, IZTLibBase lib) {
    }

    public void onSuccess(int code, IZTLibBase lib) {
        ZTMessage message = new ZTMessage();
        message.errcode = code;
        lib.sendMessage(1, message);
    }

    public void onFailure(Throwable t, String msg, IZTLibBase lib) {
        onSuccess(-1, lib);
    }
}
