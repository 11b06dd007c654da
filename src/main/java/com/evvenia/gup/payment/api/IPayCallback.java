package com.evvenia.gup.payment.api;

import com.evvenia.gup.payment.base.BasePayResq;

/**
 * Receives the pay result: code 10 paid, 20 failed, 30 no pay strategy, 50 closed or cancelled,
 * 60 waiting for the result.
 */
public interface IPayCallback {
    void onPayResp(int code, BasePayResq resq);
}
