package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    /** The purchase check stays in force: without a key no signature verifies, so no purchase is reported. */
    @Test
    public void purchaseWithAnySignatureIsNotReported() {
        BillingClient.addPurchase(new Purchase("{\"productId\":\"extra_features_package\"}", "c2lnbmF0dXJl"));
        final List<List<Purchase>> loaded = new ArrayList<>();
        new BillingHelper(Robolectric.setupActivity(Activity.class), new BillingHelper.BillingListener() {
            @Override
            public void onBillingReady() {}

            @Override
            public void onPurchasesLoaded(List<Purchase> purchases) {
                loaded.add(new ArrayList<>(purchases));
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).isEmpty());
    }
}
