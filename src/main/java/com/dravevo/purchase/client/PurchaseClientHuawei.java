/*
 * Sells and restores in-app products through the HMS IAP client and relays every outcome to the
 * listener held by YovoPurchase. Init checks whether purchases are available and reports the
 * connection state. CreateProductInfo queries product details for each category and fires one
 * completion once all three categories have answered. Buying opens HuaweiActivity with the product
 * type and id, and the OnBuy* methods take the returned purchase data: they consume consumables
 * and forward the purchase to ChannelPurchase. RestorePurchases collects still-owned purchases per
 * category into ChannelPurchase batches, and the shared fields me_productType and
 * m_idProductBuyNow tie a purchase launch to its later callback.
 */
package com.dravevo.purchase.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.dravevo.purchase.YovoPurchase;
import com.dravevo.purchase.common.EProductType;
import com.dravevo.purchase.common.EWwwCommand;
import com.dravevo.purchase.common.SkuDetailsInfo;
import com.dravevo.purchase.network.ChannelPurchase;

import org.json.JSONException;

public class PurchaseClientHuawei extends PurchaseClient
{

    public static String _TAG = "HUA_IN_";
    /**
     * Holds the most recently constructed client, since the constructor overwrites it every time.
     */
    public static PurchaseClientHuawei mc_this = null;

    /**
     * Created once in the constructor. Init skips the readiness check when it is null, but the
     * consume and product-info calls need it to be non-null.
     */
    private IapClient m_billingClient = null;

    public PurchaseClientHuawei()
    {
        super();

        mc_this = this;
        // The connection state starts false and becomes true only in Init's success callback, so
        // purchases count as disconnected until that check answers.
        m_isBillingConnected = false;
        // YovoPurchase's activity must already be set when this client is built, because the IAP
        // client is bound to it.
        m_billingClient = Iap.getIapClient(YovoPurchase.getInstance().m_activity);
    }

    @Override
    public void Init(int _numProductConsumable)
    {
        super.Init(_numProductConsumable);

        if(m_billingClient != null)
        {
            // Check whether the current country or region supports in-app purchases.
            Task<IsEnvReadyResult> task = m_billingClient.isEnvReady();
            // Both the success and failure paths report through the same OnYovoPurchase callback,
            // so the caller gets one answer per Init on whether purchases can proceed.
            task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                @Override
                public void onSuccess(IsEnvReadyResult result) {
                    Log.e(_TAG, "onSuccess");
                    m_isBillingConnected = true;
                    YovoPurchase.getInstance().mi_onClient.OnYovoPurchase(m_isBillingConnected);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Any failure, including a region that does not support in-app purchases,
                    // leaves the flag false.
                    Log.e(_TAG, "onFailure: " + e.getLocalizedMessage());
                    m_isBillingConnected = false;
                    YovoPurchase.getInstance().mi_onClient.OnYovoPurchase(m_isBillingConnected);

                }
            });

        }
        else
        {
            // Without a client, the failure is reported synchronously before Init returns, unlike
            // the asynchronous task paths above.
            YovoPurchase.getInstance().mi_onClient.OnYovoPurchase(false);
        }

    }

    @Override
    public void AddProductConsumable(String _idProduct)
    {
        super.AddProductConsumable(_idProduct);
    }

    @Override
    public void AddProductNonConsumable(String _idProduct)
    {
        super.AddProductNonConsumable(_idProduct);
    }
    @Override
    public void AddProductSubscription(String _idProduct)
    {
        super.AddProductSubscription(_idProduct);
    }

    // 소진형 상품 소진
    @Override
    public void ProductConsumeClear(String _purchaseToken)
    {
        Log.e(_TAG, "call consumeOwnedPurchase");
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // The purchase token identifies which owned consumable to consume. Success and failure are
        // only logged, so callers get no result from this method.
        req.setPurchaseToken(_purchaseToken);
        req.setDeveloperChallenge("testConsume");

        Task<ConsumeOwnedPurchaseResult> task = m_billingClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.e(_TAG, "ProductConsumeClear: Success...");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Log.e(_TAG, "ProductConsumeClear: fail... IapApiException returnCode: " + ((IapApiException) e).getStatusCode());
                } else {
                    Log.e(_TAG, "ProductConsumeClear: fail...  ::: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void CreateProductInfo()
    {
        // 각자 3개씩 체크, 호출시 모두 다 호출되었는지 확인한다.
        m_GetProductInfoFinish_Count = 3;
        CreateProductInfoConsumable();
        CreateProductInfoNonConsumable();
        CreateProductInfoSubscription();
    }

    @Override
    protected void CreateProductInfoConsumable()
    {
        // Queries details for the consumable ids in ml_skuConsumable and wraps each returned
        // ProductInfo in a SkuDetailsInfo. Nothing here clears the details list first, so a
        // repeated call appends to it.
        Task<ProductInfoResult> task = m_billingClient.obtainProductInfo(HuaweiHelper.CreateProductInfoReq(0, ml_skuConsumable));
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                Log.e(_TAG, "CreateProductInfoConsumable, success");
                if (result != null && result.getProductInfoList() != null)
                {
                    for (ProductInfo oneSku : result.getProductInfoList())
                    {
                        ml_skuConsumableSkuDetails.add(new SkuDetailsInfo(oneSku));
                    }
                }

                // Both success and failure count down, so a failed query still lets the overall
                // completion fire.
                OnCreateProductInfoFinish();
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(_TAG, "CreateProductInfoConsumable: onFailure: " + e.getMessage());
                OnCreateProductInfoFinish();
            }
        });
    }

    @Override
    protected void CreateProductInfoNonConsumable()
    {
        // Follows the same flow as the consumable query, filling ml_skuNonConsumableSkuDetails
        // from ml_skuNonConsumable.
        Task<ProductInfoResult> task = m_billingClient.obtainProductInfo(HuaweiHelper.CreateProductInfoReq(1, ml_skuNonConsumable));
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                Log.e(_TAG, "CreateProductInfoNonConsumable, success");
                if (result != null && result.getProductInfoList() != null)
                {
                    for (ProductInfo oneSku : result.getProductInfoList())
                    {
                        ml_skuNonConsumableSkuDetails.add(new SkuDetailsInfo(oneSku));
                    }
                }

                OnCreateProductInfoFinish();
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(_TAG, "CreateProductInfoNonConsumable: onFailure: " + e.getMessage());
                OnCreateProductInfoFinish();
            }
        });
    }

    @Override
    protected void CreateProductInfoSubscription()
    {
        // No subscription query is made. This step only counts its share of the three so the
        // completion can still be reached.
        OnCreateProductInfoFinish();
    }

    private void OnCreateProductInfoFinish()
    {
        // The completion fires once the count falls below 1 and always reports true, however many
        // queries failed. With a start of 3, the third call triggers it.
        m_GetProductInfoFinish_Count--;
        if(m_GetProductInfoFinish_Count < 1)
            YovoPurchase.getInstance().mi_onClient.OnCreateProductInfo(true);
    }

    @Override
    public void RestorePurchases()
    {
        try {
            // A value of -1 marks no restore in progress. Setting it to 3, one per product type,
            // before starting means a second RestorePurchases call does nothing while the value is
            // not -1.
            if(ChannelPurchase.m_countWait==-1) {
                ChannelPurchase.m_countWait = 3;
                RestorePurchasesConsumable();
                RestorePurchasesNonConsumable();
                RestorePurchasesSubscription();
            }
        }
        catch (Exception e)
        {
            // An exception thrown while starting any of the three restores is reported as a failed
            // restore.
            YovoPurchase.getInstance().mi_onClient.OnAddRestoreFinish(false);
        }
    }

    @Override
    protected void RestorePurchasesConsumable()
    {
        // Call the obtainOwnedPurchases API to query information about consumables that have not been posted in the payment success list.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // The price type is the index of the product type, so the query returns only owned
        // purchases of that category.
        ownedPurchasesReq.setPriceType(EProductType.GetIndex(EProductType._CONSUMABLE));

        Task<OwnedPurchasesResult> ownedPurchasesResultTask = Iap.getIapClient(YovoPurchase.getInstance().m_activity).obtainOwnedPurchases(ownedPurchasesReq);
        ownedPurchasesResultTask.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>()
        {
            @Override
            public void onSuccess(OwnedPurchasesResult result)
            {
                if (result != null && result.getInAppPurchaseDataList() != null)
                {
                    ChannelPurchase oChannelPurchase = null;
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++)
                    {
                        // Collect every purchased consumable for restoring.
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        try {
                            // Each list entry is a JSON string that is parsed into a purchase
                            // bean. An entry that fails to parse is logged and skipped, and the
                            // loop goes on with the rest.
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                            // Only entries in the PURCHASED state are restored, and entries in any
                            // other state are skipped.
                            if (purchaseState == InAppPurchaseData.PurchaseState.PURCHASED){
                                // The ChannelPurchase is created lazily on the first purchased
                                // entry so that all purchased items of this type go out in one
                                // batch. For example, three purchased entries give one object
                                // holding three product/token pairs.
                                if(oChannelPurchase==null)
                                    oChannelPurchase = new ChannelPurchase(EWwwCommand._RERSTORE_PURCHASES, EProductType._CONSUMABLE);

                                oChannelPurchase.AddProduct(inAppPurchaseDataBean.getProductId(), inAppPurchaseDataBean.getPurchaseToken());
                            }
                        } catch (JSONException e) {
                           Log.e(_TAG, "obtainOwnedPurchaseRecord, <<success>>");
                        }
                    }

                    // When no entry was purchased, OnRestorePurchasesDone is still called so this
                    // type is reported as finished.
                    if(oChannelPurchase != null)
                        oChannelPurchase.RestorePurchase();
                    else
                        ChannelPurchase.OnRestorePurchasesDone();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException)
                {
                    IapApiException apiException = (IapApiException)e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                }
            }
        });
    }

    @Override
    protected void RestorePurchasesNonConsumable()
    {
        RestoreOwnedPurchases(EProductType._NON_CONSUMABLE);
    }

    /**
     * Shared by non-consumables and subscriptions. It matches the consumable restore, except the
     * type is a parameter, declared final so the callback can capture it for the ChannelPurchase.
     */
    private void RestoreOwnedPurchases(final EProductType _productType)
    {
        // Call the obtainOwnedPurchases API to query information about owned products of this type that have not been posted in the payment success list.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(EProductType.GetIndex(_productType));

        Task<OwnedPurchasesResult> ownedPurchasesResultTask = Iap.getIapClient(YovoPurchase.getInstance().m_activity).obtainOwnedPurchases(ownedPurchasesReq);
        ownedPurchasesResultTask.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result)
            {
                if (result != null && result.getInAppPurchaseDataList() != null)
                {
                    ChannelPurchase oChannelPurchase = null;
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++)
                    {
                        // Query the payment status of owned products.
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                            if (purchaseState == InAppPurchaseData.PurchaseState.PURCHASED){
                                if(oChannelPurchase==null)
                                    oChannelPurchase = new ChannelPurchase(EWwwCommand._RERSTORE_PURCHASES, _productType);
                                oChannelPurchase.AddProduct(inAppPurchaseDataBean.getProductId(), inAppPurchaseDataBean.getPurchaseToken());
                            }
                        } catch (JSONException e) {
                            Log.e(_TAG, "obtainOwnedPurchaseRecord, <<success>>");
                        }
                    }

                    if(oChannelPurchase != null)
                        oChannelPurchase.RestorePurchase();
                    else
                        ChannelPurchase.OnRestorePurchasesDone();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException)
                {
                    IapApiException apiException = (IapApiException)e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                }
            }
        });
    }

    @Override
    protected void RestorePurchasesSubscription()
    {
        RestoreOwnedPurchases(EProductType._SUBSCRIPTION);
    }

    // Builds the intent that starts the purchase activity for the given product.
    private Intent BuyProduct(EProductType _productType, String _idProduct)
    {
        // These fields carry the type and id to the later OnBuy* callback, so one purchase is
        // expected in flight at a time. A second launch would overwrite them.
        me_productType = _productType;
        m_idProductBuyNow = _idProduct;

        Intent oIntent = new Intent(YovoPurchase.getInstance().m_activity, HuaweiActivity.class);
        Bundle oBundle = new Bundle();
        // These extra keys must match the ones HuaweiActivity reads, and the product type is sent
        // as its index.
        oBundle.putInt("_typePurchages", EProductType.GetIndex(me_productType));
        oBundle.putString("_idProduct", m_idProductBuyNow);
        oIntent.putExtras(oBundle);

        return oIntent;

    }

    // 소진형 구매
    @Override
    public void BuyConsumable(String _idProduct)
    {
        Intent oIntent = BuyProduct(EProductType._CONSUMABLE, _idProduct);
        YovoPurchase.getInstance().m_activity.startActivity(oIntent);
    }
    public void OnBuyConsumable(String jsonInAppPurchaseData,
                         String productId,
                         String orderID,
                         Long purchaseTime,
                         int purchaseState,
                         String purchaseToken,
                         String inAppDataSignature)
    {
        // An empty purchase JSON signals failure, and the JSON must not be null. The failure
        // report uses the type and id stored by BuyProduct, not the productId argument.
        if(jsonInAppPurchaseData.length() == 0)
        {
            YovoPurchase.getInstance().mi_onClient.OnBuyFailed(EProductType.GetIndex(me_productType), m_idProductBuyNow);
        }
        else
        {
            // Consuming first lets the consumable be bought again. The consume runs
            // asynchronously, and BuyProductDone does not wait for it.
            ProductConsumeClear(purchaseToken);

            BuyProductDone(productId,
                    orderID,
                    purchaseTime,
                    purchaseState,
                    purchaseToken,
                    inAppDataSignature);
        }
    }

    // 비소진형 구매 함수
    @Override
    public void BuyNonConsumable(String _idProduct)
    {
        Intent oIntent = BuyProduct(EProductType._NON_CONSUMABLE, _idProduct);
        YovoPurchase.getInstance().m_activity.startActivity(oIntent);
    }
    public void  OnBuyNonConsumable(String jsonInAppPurchaseData,
                                  String productId,
                                  String orderID,
                                  Long purchaseTime,
                                  int purchaseState,
                                  String purchaseToken,
                                  String inAppDataSignature)
    {
        // Uses the same failure rule as OnBuyConsumable. Non-consumables are not consumed, so the
        // account keeps owning the item.
        if(jsonInAppPurchaseData.length() == 0)
        {
            YovoPurchase.getInstance().mi_onClient.OnBuyFailed(EProductType.GetIndex(me_productType), m_idProductBuyNow);
        }
        else
        {
            BuyProductDone(productId,
                    orderID,
                    purchaseTime,
                    purchaseState,
                    purchaseToken,
                    inAppDataSignature);
        }
    }

    // 구독 구매 함수
    @Override
    public void BuySubscription(String _idProduct)
    {

        Intent oIntent = BuyProduct(EProductType._SUBSCRIPTION, _idProduct);
        YovoPurchase.getInstance().m_activity.startActivity(oIntent);
   }
    public void  OnBuySubscription(String jsonInAppPurchaseData,
                                    String productId,
                                    String orderID,
                                    Long purchaseTime,
                                    int purchaseState,
                                    String purchaseToken,
                                    String inAppDataSignature)
    {
        // Uses the same failure rule, and subscriptions go straight to BuyProductDone without a
        // consume step.
        if(jsonInAppPurchaseData.length() == 0)
        {
            YovoPurchase.getInstance().mi_onClient.OnBuyFailed(EProductType.GetIndex(me_productType), m_idProductBuyNow);
        }
        else
        {
            BuyProductDone(productId,
                    orderID,
                    purchaseTime,
                    purchaseState,
                    purchaseToken,
                    inAppDataSignature);
        }
    }

    private void BuyProductDone(String productId,
                                String orderID,
                                Long purchaseTime,
                                int purchaseState,
                                String purchaseToken,
                                String inAppDataSignature)
    {
        // Each completed purchase gets its own ChannelPurchase with the buy command. It is tagged
        // with me_productType from the last BuyProduct call, not a type derived from productId.
        new ChannelPurchase(EWwwCommand._BUY_PURCHASED, me_productType).BuyPurchaseHuawei(
                productId,
                orderID,
                purchaseTime,
                purchaseState,
                purchaseToken,
                inAppDataSignature);
    }
}
