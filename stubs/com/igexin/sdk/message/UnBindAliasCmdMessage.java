package com.igexin.sdk.message;

/*
 * Stand-in for Getui push's unbind-alias reply (com.igexin.sdk.message.UnBindAliasCmdMessage): the request's serial
 * number and the result code ("0" for success).
 */

public class UnBindAliasCmdMessage extends GTSnCmdMessage {

    public UnBindAliasCmdMessage(String appid, String clientId, String pkgName, String sn, String code) {
        super(appid, clientId, pkgName, 10011, sn, code);
    }
}
