// Stand-in for the Google Play Billing Library, which no registry serves. There is no store here:
// it connects at once and knows the game's two products, but a purchase flow always ends unpaid
// (USER_CANCELED). It holds no purchase unless a test's own call to recordPurchase makes one,
// which then comes back as PURCHASED through the listener and queryPurchases until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<String> PRODUCTS = Arrays.asList("find_animal_openall", "find_animal_tips");
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, and build checks neither this nor the listener; the library's
         * build throws without both.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Records a paid purchase of sku; for tests only, the stand-in itself never sells. */
    public static synchronized void recordPurchase(String sku) {
        purchases.put(sku, new Purchase(sku, "token-" + sku));
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        // The stub reports setup as finished before startConnection returns, on the caller's
        // thread, whereas the library reports it later through the listener.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (PRODUCTS.contains(sku)) details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(result(), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result();
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = purchases.get(params.getSkuDetails().getSku());
        }
        if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            listener.onPurchasesUpdated(result(), Collections.singletonList(purchase));
        }
        return result();
    }

    /**
     * The type argument is ignored here; the library returns only purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(), new ArrayList<>(purchases.values()));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean owned;
        synchronized (BillingClient.class) {
            owned = purchases.values().removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        consumeListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
