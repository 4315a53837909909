/*
 * Wraps a billing client for one activity, checks purchase signatures and reports verified
 * purchases to a listener. The constructor builds the client with this object as its purchase
 * listener, then connects. On the first successful setup it tells the listener billing is ready
 * and loads owned purchases. SKU queries, the purchase flow and refreshes all go through
 * runWhenConnected, which runs the work at once when connected or opens a connection first.
 * Refreshed purchases and purchase-flow results both pass through onPurchasesUpdated, which keeps
 * only purchases whose signature verifies against the embedded key.
 */
package app.billing;

import android.app.Activity;

import app.util.EncodedText;
import app.util.StringUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Callbacks to the owner: one after the first successful setup, and one with the kept
     * purchases after each update with code 0.
     */
    public interface BillingListener {
        void onBillingReady();

        void onPurchasesLoaded(List<Purchase> purchases);

    }

    /**
     * Built once when the class loads and used for every signature check.
     */
    private static final String publicKey = getPublicKey();

    private final Activity activity;
    private final BillingListener listener;
    private BillingClient billingClient;
    /**
     * Verified purchases kept so far; a refresh clears it before refilling, while purchase-flow
     * updates only append to it.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Code of the last finished connection setup, or -1 until a setup has finished.
     */
    private int responseCode = -1;
    /**
     * Code of the last failed launchBillingFlow call; null when none has failed or after
     * clearError.
     */
    private Integer lastError = null;
    /**
     * Set when setup succeeds and cleared on disconnect; runWhenConnected relies on it to skip
     * reconnecting.
     */
    private boolean connected;

    public BillingHelper(Activity activity, BillingListener listener){
        this.activity = activity;
        this.listener = listener;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(this);
        billingClient = builder.build();
        // By the time this runs, connected is already true, so refreshPurchases queries at once
        // instead of opening a second connection.
        this.connect(new Runnable() {
            @Override
            public void run() {
                BillingHelper.this.listener.onBillingReady();
                BillingHelper.this.refreshPurchases();
            }
        });
    }

    /**
     * Only a result with code 0, the billing library's OK code, replaces the list; on any other
     * code the earlier purchases stay and the listener is not called.
     */
    private void storePurchases(Purchase.PurchasesResult result) {
        if (billingClient == null) {
            return;
        }
        if (result.getResponseCode()  == 0) {
            purchases.clear();
            // Reuses the update path so refreshed purchases get the same signature filter and
            // listener call.
            this.onPurchasesUpdated(0, result.getPurchasesList());
        }
    }

    /**
     * A purchase whose signature fails, or whose check throws, is dropped without notice.
     */
    private void addVerifiedPurchase(Purchase purchase) {
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }
        purchases.add(purchase);
    }

    private void setLastError(Integer code) {
        lastError = code;
    }

    /**
     * Any exception from decoding the key or checking the signature counts as a failed check, so
     * bad data never escapes as an error.
     */
    private final boolean verifySignature(String signed, String signature) {
        try {
            return SignatureVerifier.verifySignature(publicKey, signed, signature);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Work asked for while a connection is still pending opens another connection; each runnable
     * runs only when its own setup succeeds and is lost if setup fails.
     */
    private void runWhenConnected(Runnable runnable) {
        if (this.connected) {
            runnable.run();
        } else {
            this.connect(runnable);
        }
    }

    /**
     * Called by the billing client after a purchase flow and by storePurchases after a refresh; a
     * non-zero code, such as a cancelled purchase, changes nothing.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0) {
            Iterator iter = purchases.iterator();
            while (iter.hasNext()) {
                Purchase purchase = (Purchase) iter.next();
                this.addVerifiedPurchase(purchase);
            }
            // this.purchases is the field, not the parameter of the same name, so the listener
            // gets every purchase kept so far, not only this batch.
            this.listener.onPurchasesLoaded(this.purchases);
        }
    }

    /**
     * Each call opens a new connection. responseCode is stored after the runnable runs, so code
     * inside the runnable still sees the previous value.
     */
    public void connect(Runnable runnable) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                BillingHelper.this.connected = false;
            }

            @Override
            public void onBillingSetupFinished(int code) {
                if (code == 0) {
                    BillingHelper.this.connected = true;
                    if (runnable != null) {
                        runnable.run();
                    }

                }
                BillingHelper.this.responseCode = code;
            }
        });
    }

    public void querySkuDetails(String itemType, List<String> list, SkuDetailsResponseListener responseListener) {
        BillingHelper.this.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(list);
                params.setType(itemType);
                BillingHelper.this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
                        responseListener.onSkuDetailsResponse(responseCode, list);
                    }
                });
            }
        });
    }

    /**
     * Only the first entry is bought, so the list must not be empty; get(0) throws otherwise.
     */
    public void launchPurchaseFlow(List<SkuDetails> list) {
        BillingHelper.this.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                flowParamsBuilder.setSkuDetails(list.get(0));
                BillingFlowParams flowParams = flowParamsBuilder.build();
                int responseCode = BillingHelper.this.billingClient.launchBillingFlow(BillingHelper.this.activity, flowParams);
                // A successful start is not recorded here; its outcome arrives later in
                // onPurchasesUpdated.
                if (responseCode != 0) {
                    BillingHelper.this.setLastError(responseCode);
                }
            }
        });
    }

    public boolean isSubscriptionSupported() {
        return this.billingClient.isFeatureSupported("subscriptions") == 0;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public Integer getLastError() {
        return this.lastError;
    }

    /**
     * Merges subscriptions into the in-app result so one storePurchases call replaces the whole
     * set. For example, 2 in-app purchases and 1 subscription give a list of 3, which is then
     * filtered by signature. If the in-app query fails, nothing is stored, even when subscriptions
     * succeeded.
     */
    public void refreshPurchases() {
        BillingHelper.this.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();
                Purchase.PurchasesResult inApp = BillingHelper.this.billingClient.queryPurchases("inapp");
                if (BillingHelper.this.isSubscriptionSupported()) {
                    Purchase.PurchasesResult subs = BillingHelper.this.billingClient.queryPurchases("subs");
                    if (subs.getResponseCode() == 0) {
                        inApp.getPurchasesList().addAll(subs.getPurchasesList());
                    }
                } else {
                    inApp.getResponseCode();
                }
                BillingHelper.this.storePurchases(inApp);
            }
        });
    }

    public void clearError() {
        this.lastError = null;
    }

    // Decodes the public key used to verify purchase signatures.
    private static final String getPublicKey() {
        return StringUtils.restore(StringUtils.unscramble(EncodedText.decode("",
                "")));
    }
}
