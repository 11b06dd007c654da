/*
 * Fallback strategy whose doPay never starts a payment: it logs an initialisation error and
 * reports failure code 30 through PayPlatformSdk.
 */
package com.evvenia.gup.payment.base;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Map;

public class EmptyPayStrategy extends BasePayStrategy {

    public EmptyPayStrategy(Map<String, String> params) {
        super(params);
    }

    @Override
    public void doPay(GiantPayReq giantPayReq) {
        GiantSDKLog.getInstance().e("GiantSdkPayBase", "EmptyPayStrategy:doPay-支付策略未正确初始化，请检查 config.payment.method 及渠道对接");
        PayPlatformSdk.getInstance().callback("支付策略未正确初始化", 30);
    }
}
