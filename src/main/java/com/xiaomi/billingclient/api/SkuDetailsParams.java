/*
 * Holds the product ids and the product type for a details query, filled in by a Builder.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * The products and the product type a {@link BillingClient#querySkuDetailsAsync} call asks for.
 */
public class SkuDetailsParams {

    private List<String> skusList;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static final class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        /**
         * Each build makes a new params object from the builder's current values, so later setter
         * calls do not change an object already built; the list itself is shared, not copied.
         */
        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skusList = skusList;
            params.skuType = skuType;
            return params;
        }
    }
}
