/*
 * Holds an order id, its product ids and a purchase state, all set in the constructor; the list is
 * stored as passed in and is not copied.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * A purchase of one or more products. State 1 is purchased.
 */
public class Purchase {

    private final String orderId;
    private final List<String> skus;
    private final int purchaseState;

    public Purchase(String orderId, List<String> skus, int purchaseState) {
        this.orderId = orderId;
        this.skus = skus;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
