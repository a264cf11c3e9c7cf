// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
package com.android.billingclient.api;

public class SkuDetails {
    private final String m_sku;
    final String m_skuType;

    SkuDetails(String _sku, String _skuType) {
        m_sku = _sku;
        m_skuType = _skuType;
    }

    public String getSku() {
        return m_sku;
    }
}
