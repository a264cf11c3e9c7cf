// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int m_priceType;

    public void setPriceType(int _priceType) {
        m_priceType = _priceType;
    }

    public int getPriceType() {
        return m_priceType;
    }
}
