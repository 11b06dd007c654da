package com.quadania.mobileappsdk.common;

/**
 * SDK constants. The hosts and URLs are settings: IZTLibBase reassigns them for the overseas build,
 * and a run may point them at another server.
 */
public class ZTConsts {

    public static class Config {
        public static String HTTPS = "https://";
        public static String CONFIG_V4_LOGIN_HOST = "channel.sdk.gamevendor.example";
        public static String CONFIG_V4_CREATE_ORDER_HOST = "pay.sdk.gamevendor.example";
        public static String CONFIG_SDK_APIS_HOST = "apis.sdk.gamevendor.example";
        public static String CONFIG_SDK_API_GIANT_HOST = "passport-api.sdk.gamevendor.example";
        public static String CONFIG_V4_LOGIN_URL = HTTPS + CONFIG_V4_LOGIN_HOST;
        public static String CONFIG_V4_CREATE_ORDER_URL = HTTPS + CONFIG_V4_CREATE_ORDER_HOST;
        public static String CONFIG_SDK_APIS_URL = HTTPS + CONFIG_SDK_APIS_HOST;
        /**
         * The anti-addiction heartbeat server.
         */
        public static String CONFIG_SDK_BEACON_URL = HTTPS + "beacon.sdk-host.example";
        /**
         * The game notice service.
         */
        public static String CONFIG_SDK_NOTICE_URL = HTTPS + "notice.sdk.gamevendor.example";
    }

    public static class SharePreferenceParams {
        public static final String EVVENIA_BASE_LANGUAGE = "evvenia_base_Language";
        public static final String EVVENIA_GAME_LANGUAGE = "evvenia_game_Language";
        public static final String EVVENIA_LANGUAGE_ZH = "zh-CN";
    }
}
