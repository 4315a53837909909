/* Stand-in for the Play billing library (see BillingClient): the products a query asks for. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries the product IDs and product type for one details query, set through its builder.
 */
public class SkuDetailsParams {

    private List<String> skusList;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
