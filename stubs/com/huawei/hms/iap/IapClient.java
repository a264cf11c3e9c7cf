// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
// The store is in memory, shared by all clients. The pay screen answers cancelled unless a test
// sets m_paid; m_unavailable makes isEnvReady fail.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
    public static boolean m_paid = false;
    public static boolean m_unavailable = false;
    private static final List<JSONObject> ml_owned = new ArrayList<>();
    private static int m_countOrder = 0;

    public Task<IsEnvReadyResult> isEnvReady() {
        if (m_unavailable)
            return new Task<>(null, new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN, null)));
        return new Task<>(new IsEnvReadyResult(), null);
    }

    /**
     * One bare ProductInfo per requested id, with the price type ignored; HMS returns only
     * products set up for the app with that price type, while here an unknown id still comes back.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq _req) {
        List<ProductInfo> productInfos = new ArrayList<>();
        for (String productId : _req.getProductIds())
            productInfos.add(new ProductInfo(productId));
        return new Task<>(new ProductInfoResult(productInfos), null);
    }

    /* The pay screen's Intent carries the product id and price type. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq _req) {
        Intent payIntent = new Intent("com.huawei.hms.iap.PAY")
                .putExtra("productId", _req.getProductId())
                .putExtra("priceType", _req.getPriceType());
        return new Task<>(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, payIntent)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent _data) {
        String productId = _data.getStringExtra("productId");
        if (!m_paid)
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        if (FindOwned(productId, null) >= 0)
            return new PurchaseResultInfo(OrderStatusCode.ORDER_PRODUCT_OWNED, null, null);
        JSONObject purchase = new JSONObject(Map.of("productId", productId, "orderId", "HW." + (++m_countOrder),
                "purchaseTime", System.currentTimeMillis(), "purchaseState", InAppPurchaseData.PurchaseState.PURCHASED,
                "purchaseToken", UUID.randomUUID().toString(), "kind", _data.getIntExtra("priceType", 0)));
        ml_owned.add(purchase);
        String json = purchase.toString();
        // The signature is a hex hash of the JSON, not the RSA signature HMS makes with the app's
        // key, so it will not verify against a real public key.
        return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, json, Integer.toHexString(json.hashCode()));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq _req) {
        List<String> purchases = new ArrayList<>();
        for (JSONObject purchase : ml_owned)
            if (purchase.optInt("kind") == _req.getPriceType())
                purchases.add(purchase.toString());
        return new Task<>(new OwnedPurchasesResult(purchases), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq _req) {
        int index = FindOwned(null, _req.getPurchaseToken());
        if (index < 0)
            return new Task<>(null, new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, null)));
        ml_owned.remove(index);
        return new Task<>(new ConsumeOwnedPurchaseResult(), null);
    }

    private static int FindOwned(String _productId, String _purchaseToken) {
        for (int i = 0; i < ml_owned.size(); i++)
            if (ml_owned.get(i).optString("productId").equals(_productId) || ml_owned.get(i).optString("purchaseToken").equals(_purchaseToken))
                return i;
        return -1;
    }
}
