/*
 * Called with the result of a consume and the order id it concerns.
 */
package com.xiaomi.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String orderId);
}
