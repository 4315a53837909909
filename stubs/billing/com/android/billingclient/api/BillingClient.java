/*
 * Stand-in for the Play billing library's client (1.x API), for a machine without Google Play:
 * only the members that app.billing.BillingHelper calls. It answers unpaid: the connection
 * succeeds, a product query lists the requested products, a purchase flow ends without a
 * purchase, and purchase queries return none unless a test has put one in with addPurchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    // Like the service's answers, callbacks arrive later on the main thread.
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context goes unused here; the library binds to Play through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: a purchase that the following purchase queries return. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainThread.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mainThread.post(() -> responseListener.onSkuDetailsResponse(OK, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainThread.post(() -> listener.onPurchasesUpdated(USER_CANCELED, null));
        return OK;
    }

    /**
     * Every feature reports supported here, unlike the library, which answers per feature.
     */
    public int isFeatureSupported(String feature) {
        return OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, new ArrayList<>(purchases));
    }
}
