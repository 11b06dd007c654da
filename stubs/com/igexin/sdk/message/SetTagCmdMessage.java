package com.igexin.sdk.message;

/*
 * Stand-in for Getui push's set-tag reply (com.igexin.sdk.message.SetTagCmdMessage): the request's serial
 * number and the result code ("0" for success).
 */

public class SetTagCmdMessage extends GTSnCmdMessage {

    public SetTagCmdMessage(String appid, String clientId, String pkgName, String sn, String code) {
        super(appid, clientId, pkgName, 10009, sn, code);
    }
}
