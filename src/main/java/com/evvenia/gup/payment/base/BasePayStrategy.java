package com.evvenia.gup.payment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.utils.ConstantsUtil;

import java.util.Map;

/**
 * One way to pay; the account module picks it for its pay requests.
 */
public abstract class BasePayStrategy {
    protected Activity activity;

    public BasePayStrategy(Map<String, String> params) {
        this.activity = PayPlatformSdk.getInstance().getActivity();
    }

    public abstract void doPay(GiantPayReq giantPayReq);

    /**
     * Opens the web cashier of the given pay type with the pay parameters as extras.
     */
    protected void startIntentPay(String type, Bundle payParams) {
        Intent intent = new Intent(activity, WebPayActivity.class);
        intent.putExtras(payParams);
        intent.putExtra(ConstantsUtil.GIANT_PAY_TYPE, type);
        activity.startActivity(intent);
    }
}
