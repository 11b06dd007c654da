package com.igexin.sdk.message;

/*
 * Part of the Getui push stand-in: the reply of a command that the app sent with a serial number
 * (set tag, bind alias, unbind alias): that number and the result code ("0" for success).
 */

abstract class GTSnCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    GTSnCmdMessage(String appid, String clientId, String pkgName, int action, String sn, String code) {
        super(appid, clientId, pkgName, action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
