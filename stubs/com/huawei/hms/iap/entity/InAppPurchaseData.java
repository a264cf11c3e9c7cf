// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject m_json;

    public interface PurchaseState {
        int PURCHASED = 0;
    }

    public InAppPurchaseData(String _json) throws JSONException {
        m_json = new JSONObject(_json);
    }

    public String getProductId() {
        return m_json.optString("productId");
    }

    public String getOrderID() {
        return m_json.optString("orderId");
    }

    public long getPurchaseTime() {
        return m_json.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return m_json.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return m_json.optString("purchaseToken");
    }
}
