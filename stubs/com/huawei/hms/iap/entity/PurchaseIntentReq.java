// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private int m_priceType;
    private String m_productId;

    public void setPriceType(int _priceType) {
        m_priceType = _priceType;
    }

    public int getPriceType() {
        return m_priceType;
    }

    public void setProductId(String _productId) {
        m_productId = _productId;
    }

    public String getProductId() {
        return m_productId;
    }
}
