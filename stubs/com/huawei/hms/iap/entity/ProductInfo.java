// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String m_productId;

    public ProductInfo(String _productId) {
        m_productId = _productId;
    }

    public String getProductId() {
        return m_productId;
    }
}
