/*
 * Builds Huawei's product-details request for one price type, whose numbering matches
 * EProductType.GetIndex.
 */
package com.dravevo.purchase.client;

import com.huawei.hms.iap.entity.ProductInfoReq;

import java.util.List;

public class HuaweiHelper
{
    // priceType: 0 consumable, 1 non-consumable, 2 subscription
    public static ProductInfoReq CreateProductInfoReq(int _priceType, List<String> _idProducts)
    {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(_priceType);
        req.setProductIds(_idProducts);
        return req;
    }
}
