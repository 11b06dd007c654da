/*
 * Holds one payment request as plain mutable fields with a getter and a setter each. Nothing is
 * checked or filled in, so unset strings stay null, amount stays 0 and jsonExtra stays null until
 * a caller sets them. toString lists all twenty fields by name for logging.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * One payment request from the game. The amount is in cents.
 */
public class ZTPayInfo {
    private String account;
    private String adapter;
    private String channelId;
    private String charId;
    private String charName;
    private String gameId;
    private JSONObject jsonExtra;
    private String mpayrecomm;
    private String openid;
    /**
     * No value is made here; it stays null until a caller sets it.
     */
    private String orderId;
    private String serverName;
    private String zoneId;
    /**
     * Whole cents in an int: 6.00 is 600 and 648.00 is 64800, so the largest amount is 2147483647
     * cents.
     */
    private int amount;
    private String currency;
    /**
     * Plain text kept apart from jsonExtra; setting one does not change the other.
     */
    private String extra;
    private String orderType;
    private String productId;
    private String productName;
    private String token;
    private String tradeInfo;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAdapter() {
        return adapter;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Returns the stored object itself, so changes the caller makes show up in this request.
     */
    public JSONObject getJsonExtra() {
        return jsonExtra;
    }

    /**
     * Stores the caller's object, not a copy; later changes to it show up here.
     */
    public void setJsonExtra(JSONObject jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    public String getMpayrecomm() {
        return mpayrecomm;
    }

    public void setMpayrecomm(String mpayrecomm) {
        this.mpayrecomm = mpayrecomm;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * No range check: 0 and negative amounts are stored as given.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTradeInfo() {
        return tradeInfo;
    }

    public void setTradeInfo(String tradeInfo) {
        this.tradeInfo = tradeInfo;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and jsonExtra prints as its JSON text, e.g.
        // jsonExtra={"k":1}.
        return "ZTPayInfo{" +
                "account=" + account +
                ", adapter=" + adapter +
                ", channelId=" + channelId +
                ", charId=" + charId +
                ", charName=" + charName +
                ", gameId=" + gameId +
                ", jsonExtra=" + jsonExtra +
                ", mpayrecomm=" + mpayrecomm +
                ", openid=" + openid +
                ", orderId=" + orderId +
                ", serverName=" + serverName +
                ", zoneId=" + zoneId +
                ", amount=" + amount +
                ", currency=" + currency +
                ", extra=" + extra +
                ", orderType=" + orderType +
                ", productId=" + productId +
                ", productName=" + productName +
                ", token=" + token +
                ", tradeInfo=" + tradeInfo +
                '}';
    }
}
