/*
 * Receives the result of a purchases query and the purchases it found.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
