/*
 * Only one of the two fields is set and the other stays null. GetSkuDetails therefore gives null
 * for a product built from Huawei's ProductInfo.
 */
package com.dravevo.purchase.common;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.ProductInfo;

/**
 * A loaded product: Google's SkuDetails or Huawei's ProductInfo.
 */
public class SkuDetailsInfo {

    private SkuDetails mc_skuDetails = null;
    private ProductInfo mc_productInfo = null;

    public SkuDetailsInfo(SkuDetails _skuDetails) {
        mc_skuDetails = _skuDetails;
    }

    public SkuDetailsInfo(ProductInfo _productInfo) {
        mc_productInfo = _productInfo;
    }

    public SkuDetails GetSkuDetails() {
        return mc_skuDetails;
    }
}
