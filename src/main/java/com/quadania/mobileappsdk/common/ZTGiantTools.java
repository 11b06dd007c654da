package com.quadania.mobileappsdk.common;

/**
 * Build-wide switches and helpers read from the loaded config.
 */
public class ZTGiantTools {

    /**
     * The overseas build is chosen by "config.overseas" = "1" in ztsdk_config.properties.
     */
    public static boolean isOverseas() {
        ZTUserInfo info = IZTLibBase.getUserInfo();
        return info != null && "1".equals(info.get("config.overseas"));
    }

    public static String getGameId() {
        ZTUserInfo info = IZTLibBase.getUserInfo();
        return info == null ? "" : info.get("game_id");
    }

    /**
     * The order-sign source: the fields in the order given, then the time.
     */
    public static StringBuilder getStringBuilder(String gameId, String adapter, String channelId, String openid,
                                                 String zoneId, String productId, String amount, String extra,
                                                 String deviceId, String currency, String orderType, String charId,
                                                 Long time) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{gameId, adapter, channelId, openid, zoneId, productId, amount, extra,
                deviceId, currency, orderType, charId}) {
            sb.append(s == null ? "" : s);
        }
        return sb.append(time);
    }
}
