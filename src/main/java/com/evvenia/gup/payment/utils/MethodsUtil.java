/*
 * Builds the URLs the cashier loads. The two host builders first record their host in
 * ConstantsUtil.URL.BASIC_URL_NOW, then append the current order from IZTLibBase.getPayInfo;
 * getPayUrl instead turns the intent's extras into a bare query string.
 */
package com.evvenia.gup.payment.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

/**
 * Builds the cashier URLs WebPayActivity loads.
 */
public class MethodsUtil {

    /**
     * @return the overseas cashier with the current order and the SDK language
     */
    public static String getOverseaPayUrl(Context context) {
        // Set before the URL is built, so the shared base already names this host by the time the
        // page loads.
        ConstantsUtil.URL.BASIC_URL_NOW = ConstantsUtil.URL.OVERSEA_PAY_URL;
        Uri.Builder builder = orderQuery(Uri.parse(ConstantsUtil.URL.OVERSEA_PAY_URL).buildUpon());
        String language = ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
        if (!TextUtils.isEmpty(language)) {
            builder.appendQueryParameter("lang", language);
        }
        return builder.build().toString();
    }

    /**
     * @return the ZTHT cashier with the current order
     */
    public static String getZTHTPayUrl() {
        ConstantsUtil.URL.BASIC_URL_NOW = ConstantsUtil.URL.ZTHT_PAY_URL;
        return orderQuery(Uri.parse(ConstantsUtil.URL.ZTHT_PAY_URL).buildUpon()).build().toString();
    }

    /**
     * @return the query ("?k=v&...") of the pay parameters the strategy put into the intent, the
     * pay type left out
     */
    public static String getPayUrl(Context context, Intent intent) {
        // A builder without scheme or host builds only "?k=v&…". For example, extras {amount=6,
        // giant_pay_type=8} give "?amount=6". With no extras, or none left, the result is an empty
        // string.
        Uri.Builder builder = new Uri.Builder();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle key order is not guaranteed, so the order of the parameters may vary.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!ConstantsUtil.GIANT_PAY_TYPE.equals(key) && value != null) {
                    // Non-string extras are written through String.valueOf, and
                    // appendQueryParameter percent-encodes them.
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        return builder.build().toString();
    }

    private static Uri.Builder orderQuery(Uri.Builder builder) {
        ZTPayInfo payInfo = IZTLibBase.getPayInfo();
        // With no pay info, nothing is appended and only the host (plus language) remains.
        if (payInfo != null) {
            appendIfSet(builder, "game_id", payInfo.getGameId());
            appendIfSet(builder, "order_id", payInfo.getOrderId());
            appendIfSet(builder, "openid", payInfo.getOpenid());
        }
        return builder;
    }

    /**
     * Null and empty values are both skipped, so a parameter never appears with an empty value.
     */
    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
