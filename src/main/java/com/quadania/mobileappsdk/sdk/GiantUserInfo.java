/*
 * Mutable bean of seven fields, each with a plain getter and setter that neither checks nor
 * converts, so every field holds whatever its setter was last given.
 */
package com.quadania.mobileappsdk.sdk;

/**
 * The logged-in user as the game reads it.
 */
public class GiantUserInfo {
    /**
     * Fields never set stay null, and channel stays 0.
     */
    private String accid;
    private int channel;
    private String sign;
    private String token;
    private String entity;
    private String extraData;
    private String gaplaySign;

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getGaplaySign() {
        return gaplaySign;
    }

    public void setGaplaySign(String gaplaySign) {
        this.gaplaySign = gaplaySign;
    }

    @Override
    public String toString() {
        // Lists all seven fields in declaration order, printing unset strings as "null", e.g.
        // GiantUserInfo{accid=null, channel=0, ...}.
        return "GiantUserInfo{accid=" + accid + ", channel=" + channel + ", sign=" + sign + ", token=" + token
                + ", entity=" + entity + ", extraData=" + extraData + ", gaplaySign=" + gaplaySign + '}';
    }
}
