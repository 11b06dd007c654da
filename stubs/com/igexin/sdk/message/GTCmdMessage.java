package com.igexin.sdk.message;

/*
 * Stand-in for Getui push's command reply (com.igexin.sdk.message.GTCmdMessage); the action tells
 * which command (10009 set tag, 10010 bind alias, 10011 unbind alias, 10006 feedback).
 */

public class GTCmdMessage extends GTPushMessage {
    private final int action;

    public GTCmdMessage(String appid, String clientId, String pkgName, int action) {
        super(appid, clientId, pkgName);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
