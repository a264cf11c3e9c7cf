// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult {
    private final List<ProductInfo> ml_productInfos;

    public ProductInfoResult(List<ProductInfo> _productInfos) {
        ml_productInfos = _productInfos;
    }

    public List<ProductInfo> getProductInfoList() {
        return ml_productInfos;
    }
}
