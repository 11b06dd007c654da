package com.xiaomi.billingclient.api;

/**
 * The result of a billing call: one of {@link BillingClient.BillingResponseCode}.
 */
public class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
