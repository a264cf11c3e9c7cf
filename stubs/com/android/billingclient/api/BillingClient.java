// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
// The store is in memory, shared by all clients. It answers unpaid (USER_CANCELED) unless a test
// sets m_paid; m_unavailable makes the setup fail.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static boolean m_paid = false;
    public static boolean m_unavailable = false;
    private static final List<Purchase> ml_owned = new ArrayList<>();
    private static int m_countOrder = 0;

    private final PurchasesUpdatedListener mi_listener;
    private boolean m_isConnected = false;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener mi_listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener _listener) {
            mi_listener = _listener;
            return this;
        }

        /**
         * This build never checks anything. The real one throws when no listener is set or when
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(mi_listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener _listener) {
        mi_listener = _listener;
    }

    public static Builder newBuilder(Context _context) {
        return new Builder();
    }

    /**
     * The listener is called at once on the caller's thread here. The real client reports the
     * setup later, asynchronously.
     */
    public void startConnection(BillingClientStateListener _listener) {
        m_isConnected = !m_unavailable;
        _listener.onBillingSetupFinished(new BillingResult(m_isConnected ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
    }

    /* Every id asked for is a product of the type asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams _params, SkuDetailsResponseListener _listener) {
        // The listener is called synchronously here. The real client answers asynchronously after
        // querying the store.
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : _params.ml_skus)
            skuDetailsList.add(new SkuDetails(sku, _params.m_skuType));
        _listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
    }

    /* The purchase screen opens; its outcome reaches the listener later, on the main thread. */
    public BillingResult launchBillingFlow(Activity _activity, BillingFlowParams _params) {
        final SkuDetails skuDetails = _params.mc_skuDetails;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!m_paid)
                mi_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            else if (FindOwned(skuDetails.getSku(), null) != null)
                mi_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            else {
                Purchase purchase = new Purchase(skuDetails.m_skuType, skuDetails.getSku(), UUID.randomUUID().toString(), "GPA." + (++m_countOrder));
                ml_owned.add(purchase);
                mi_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Consumption completes synchronously here, while the real client answers asynchronously.
     */
    public void consumeAsync(ConsumeParams _params, ConsumeResponseListener _listener) {
        Purchase purchase = FindOwned(null, _params.m_purchaseToken);
        ml_owned.remove(purchase);
        _listener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), _params.m_purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams _params, AcknowledgePurchaseResponseListener _listener) {
        Purchase purchase = FindOwned(null, _params.m_purchaseToken);
        if (purchase != null)
            purchase.m_isAcknowledged = true;
        _listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    /* A null list before startConnection, as the real client gives. */
    public Purchase.PurchasesResult queryPurchases(String _skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ml_owned)
            if (purchase.m_skuType.equals(_skuType))
                purchases.add(purchase);
        return new Purchase.PurchasesResult(m_isConnected ? purchases : null);
    }

    private static Purchase FindOwned(String _sku, String _purchaseToken) {
        for (Purchase purchase : ml_owned)
            if (purchase.getSku().equals(_sku) || purchase.getPurchaseToken().equals(_purchaseToken))
                return purchase;
        return null;
    }
}
