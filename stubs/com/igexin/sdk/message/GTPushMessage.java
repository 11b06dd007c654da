package com.igexin.sdk.message;

/*
 * Stand-in for Getui push's message base (com.igexin.sdk.message.GTPushMessage): the app and
 * client a message is for.
 */

public class GTPushMessage {
    private String appid;
    private String clientId;
    private String pkgName;

    public GTPushMessage() {
    }

    public GTPushMessage(String appid, String clientId, String pkgName) {
        this.appid = appid;
        this.clientId = clientId;
        this.pkgName = pkgName;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPkgName() {
        return pkgName;
    }
}
