package com.evvenia.gup.payment.base;

/**
 * What a pay result says besides its code.
 */
public class BasePayResq {
    private final String exceptionMsg;
    private final String order3rd;

    public BasePayResq(String exceptionMsg, String order3rd) {
        this.exceptionMsg = exceptionMsg;
        this.order3rd = order3rd;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public String getOrder3rd() {
        return order3rd;
    }
}
