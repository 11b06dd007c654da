/*
 * Notified when billing setup finishes or the service disconnects.
 */
package com.xiaomi.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
