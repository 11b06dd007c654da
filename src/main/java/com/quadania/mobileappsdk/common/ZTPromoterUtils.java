package com.quadania.mobileappsdk.common;

/**
 * The promoter (sub-channel) id, read from "config.promoter_id" in the loaded config.
 */
public class ZTPromoterUtils {
    private static final ZTPromoterUtils instance = new ZTPromoterUtils();
    private static String promoterId;

    public static ZTPromoterUtils getInstance() {
        return instance;
    }

    public static void init() {
        ZTUserInfo info = IZTLibBase.getUserInfo();
        promoterId = info == null ? null : info.get("config.promoter_id");
    }

    public static String getPromoterId() {
        return promoterId;
    }
}
