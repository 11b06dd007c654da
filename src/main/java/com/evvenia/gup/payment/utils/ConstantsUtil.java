package com.evvenia.gup.payment.utils;

/**
 * Keys and URLs of the pay plug-in.
 */
public class ConstantsUtil {
    /**
     * Intent extra naming the cashier WebPayActivity shows: "1" overseas, "2" ZTHT, "8" a URL the
     * pay strategy hands over, anything else the vendor's web cashier.
     */
    public static final String GIANT_PAY_TYPE = "giant_pay_type";
    /**
     * Intent extra with a pay state (10 done, 60 doing, 50 cancel) told to an open cashier page.
     */
    public static final String GIANT_PAY_STATUS = "giant_pay_status";

    /**
     * Cashier hosts; settings, so that runs can point them elsewhere.
     */
    public static class URL {
        /**
         * Base of the cashier the page is on now; pages under it show the loading bar.
         */
        public static String BASIC_URL_NOW = "";
        public static String OVERSEA_PAY_URL = "https://global.vendor-pay.example/app";
        public static String ZTHT_PAY_URL = "https://ztht.vendor-pay.example/app";
    }
}
