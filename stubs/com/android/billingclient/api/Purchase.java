// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class Purchase {
    final String m_skuType;
    private final String m_sku;
    private final String m_purchaseToken;
    private final String m_orderId;
    private final long m_purchaseTime = System.currentTimeMillis();
    boolean m_isAcknowledged = false;

    Purchase(String _skuType, String _sku, String _purchaseToken, String _orderId) {
        m_skuType = _skuType;
        m_sku = _sku;
        m_purchaseToken = _purchaseToken;
        m_orderId = _orderId;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> ml_purchases;

        PurchasesResult(List<Purchase> _purchases) {
            ml_purchases = _purchases;
        }

        public List<Purchase> getPurchasesList() {
            return ml_purchases;
        }
    }

    public String getSku() {
        return m_sku;
    }

    public String getPurchaseToken() {
        return m_purchaseToken;
    }

    public String getOrderId() {
        return m_orderId;
    }

    public long getPurchaseTime() {
        return m_purchaseTime;
    }

    /**
     * Always PURCHASED in this stub; Play Billing reports the purchase's real state, which can
     * also be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return m_isAcknowledged;
    }

    public String getOriginalJson() {
        return new JSONObject(Map.of("productId", m_sku, "purchaseToken", m_purchaseToken, "orderId", m_orderId,
                "purchaseTime", m_purchaseTime, "acknowledged", m_isAcknowledged)).toString();
    }

    /**
     * A hex hash of the JSON, not Play Billing's Base64 RSA signature.
     */
    public String getSignature() {
        return Integer.toHexString(getOriginalJson().hashCode());
    }
}
