package app.billing;

import android.app.Activity;

import app.util.EncodedText;
import app.util.StringUtils;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BillingHelper implements g {

    public interface BillingListener {
        void onBillingReady();

        void onPurchasesLoaded(List<com.android.billingclient.api.f> purchases);

    }

    private static final String publicKey = getPublicKey();

    private final Activity activity;
    private final BillingListener listener;
    private com.android.billingclient.api.b_2 billingClient;
    private final List<com.android.billingclient.api.f> purchases = new ArrayList<>();
    private int responseCode = -1;
    private Integer lastError = null;
    private boolean connected;

    public BillingHelper(Activity activity, BillingListener listener){
        this.activity = activity;
        this.listener = listener;
        com.android.billingclient.api.b_2.b_3 builder = com.android.billingclient.api.b_2.a(activity);
        builder.a(this);
        billingClient = builder.a();
        this.connect(new Runnable() {
            @Override
            public void run() {
                BillingHelper.this.listener.onBillingReady();
                BillingHelper.this.refreshPurchases();
            }
        });
    }

    private void storePurchases(com.android.billingclient.api.f.a_2 result) {
        if (billingClient == null) {
            return;
        }
        if (result.b()  == 0) {
            purchases.clear();
            this.a(0, result.a());
        }
    }

    private void addVerifiedPurchase(com.android.billingclient.api.f purchase) {
        if (!verifySignature(purchase.a(), purchase.c())) {
            return;
        }
        purchases.add(purchase);
    }

    private void setLastError(Integer code) {
        lastError = code;
    }

    private final boolean verifySignature(String signed, String signature) {
        try {
            return SignatureVerifier.verifySignature(publicKey, signed, signature);
        } catch (Exception exception) {
            return false;
        }
    }

    private void runWhenConnected(Runnable runnable) {
        if (this.connected) {
            runnable.run();
        } else {
            this.connect(runnable);
        }
    }

    @Override
    public void a(int responseCode, List<com.android.billingclient.api.f> purchases) {
        if (responseCode == 0) {
            Iterator iter = purchases.iterator();
            while (iter.hasNext()) {
                com.android.billingclient.api.f purchase = (com.android.billingclient.api.f) iter.next();
                this.addVerifiedPurchase(purchase);
            }
            this.listener.onPurchasesLoaded(this.purchases);
        }
    }

    public void connect(Runnable runnable) {
        this.billingClient.a(new c_2() {
            @Override
            public void a() {
                BillingHelper.this.connected = false;
            }

            @Override
            public void a(int code) {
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

    public void querySkuDetails(String itemType, List<String> list, j responseListener) {
        BillingHelper.this.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                i.b_2 params = i.c();
                params.a(list);
                params.a(itemType);
                BillingHelper.this.billingClient.a(params.a(), new j() {
                    @Override
                    public void a(int responseCode, List<h> list) {
                        responseListener.a(responseCode, list);
                    }
                });
            }
        });
    }

    public void launchPurchaseFlow(List<h> list) {
        BillingHelper.this.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                d.b_2 flowParamsBuilder = d.i();
                flowParamsBuilder.a(list.get(0));
                d flowParams = flowParamsBuilder.a();
                int responseCode = BillingHelper.this.billingClient.a(BillingHelper.this.activity, flowParams);
                if (responseCode != 0) {
                    BillingHelper.this.setLastError(responseCode);
                }
            }
        });
    }

    public boolean isSubscriptionSupported() {
        return this.billingClient.a("subscriptions") == 0;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public Integer getLastError() {
        return this.lastError;
    }

    public void refreshPurchases() {
        BillingHelper.this.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();
                com.android.billingclient.api.f.a_2 inApp = BillingHelper.this.billingClient.b("inapp");
                if (BillingHelper.this.isSubscriptionSupported()) {
                    com.android.billingclient.api.f.a_2 subs = BillingHelper.this.billingClient.b("subs");
                    if (subs.b() == 0) {
                        inApp.a().addAll(subs.a());
                    }
                } else {
                    inApp.b();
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
