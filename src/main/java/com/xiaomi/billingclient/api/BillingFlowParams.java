/*
 * Carries the data for one billing flow, set through a Builder that writes directly into a single
 * params object.
 */
package com.xiaomi.billingclient.api;

/**
 * What {@link BillingClient#launchBillingFlow} buys: the product, the buyer's account and order
 * ids, and the URL the store notifies when the payment completes.
 */
public class BillingFlowParams {

    private SkuDetails skuDetails;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String webHookUrl;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        /**
         * build returns this same object, so a setter called after build still changes it, and a
         * second build returns the same instance.
         */
        private final BillingFlowParams params = new BillingFlowParams();

        /**
         * Private, so builders come only from newBuilder.
         */
        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder setWebHookUrl(String webHookUrl) {
            params.webHookUrl = webHookUrl;
            return this;
        }

        /**
         * Nothing is checked here: a product that was never set stays null.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
