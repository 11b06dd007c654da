package com.igexin.sdk.message;

/*
 * Stand-in for Getui push's bind-alias reply (com.igexin.sdk.message.BindAliasCmdMessage): the request's serial
 * number and the result code ("0" for success).
 */

public class BindAliasCmdMessage extends GTSnCmdMessage {

    public BindAliasCmdMessage(String appid, String clientId, String pkgName, String sn, String code) {
        super(appid, clientId, pkgName, 10010, sn, code);
    }
}
