/* Stand-in for the Play billing library (see BillingClient): a product offered for sale. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
