/*
 * Keeps the state the store subclasses share. Product ids are kept in the order the Add methods
 * receive them, and ml_skuINAPP gathers consumables and non-consumables together. The details
 * lists are left for the subclasses to fill; PurchaseClientHuaweiTest reads their sizes after
 * CreateProductInfo. Init empties every list, so products must be added after Init and before
 * CreateProductInfo, which is the order the tests and the example follow. Results of buys and
 * restores reach the game only through IOnClient.
 */
package com.dravevo.purchase.client;

import com.dravevo.purchase.common.EProductType;
import com.dravevo.purchase.common.SkuDetailsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the store clients: the registered product ids, the loaded details and the buy in
 * progress.
 */
public abstract class PurchaseClient {

    protected boolean m_isBillingConnected = false;
    protected EProductType me_productType = EProductType._NONE;
    protected String m_idProductBuyNow = "";
    protected int m_GetProductInfoFinish_Count = 0;

    /* Consumables and non-consumables are both Google INAPP products */
    protected final List<String> ml_skuINAPP = new ArrayList<>();
    /**
     * The Add methods do not check for duplicates: adding "coin" twice lists it twice here and in
     * ml_skuINAPP.
     */
    protected final List<String> ml_skuConsumable = new ArrayList<>();
    protected final List<String> ml_skuNonConsumable = new ArrayList<>();
    protected final List<String> ml_skuSubscription = new ArrayList<>();

    protected final List<SkuDetailsInfo> ml_skuConsumableSkuDetails = new ArrayList<>();
    protected final List<SkuDetailsInfo> ml_skuNonConsumableSkuDetails = new ArrayList<>();
    protected final List<SkuDetailsInfo> ml_skuSubscriptionSkuDetails = new ArrayList<>();

    /**
     * Ids added before this call are discarded.
     */
    public void Init(int _numProductConsumable) {
        ml_skuINAPP.clear();
        ml_skuConsumable.clear();
        ml_skuNonConsumable.clear();
        ml_skuSubscription.clear();
        ml_skuConsumableSkuDetails.clear();
        ml_skuNonConsumableSkuDetails.clear();
        ml_skuSubscriptionSkuDetails.clear();
    }

    public void AddProductConsumable(String _idProduct) {
        ml_skuConsumable.add(_idProduct);
        ml_skuINAPP.add(_idProduct);
    }

    public void AddProductNonConsumable(String _idProduct) {
        ml_skuNonConsumable.add(_idProduct);
        ml_skuINAPP.add(_idProduct);
    }

    /**
     * Subscriptions go only to ml_skuSubscription and never to ml_skuINAPP.
     */
    public void AddProductSubscription(String _idProduct) {
        ml_skuSubscription.add(_idProduct);
    }

    /**
     * The token is the one OnAddRestore reports. In PurchaseClientGoogleTest, clearing a restored
     * potion by its token lets it be bought again.
     */
    public abstract void ProductConsumeClear(String _purchaseToken);

    public abstract void CreateProductInfo();

    protected abstract void CreateProductInfoConsumable();

    protected abstract void CreateProductInfoNonConsumable();

    protected abstract void CreateProductInfoSubscription();

    public abstract void RestorePurchases();

    protected abstract void RestorePurchasesConsumable();

    protected abstract void RestorePurchasesNonConsumable();

    protected abstract void RestorePurchasesSubscription();

    /**
     * An id that was never added gives OnBuyFailed in PurchaseClientGoogleTest.
     */
    public abstract void BuyConsumable(String _idProduct);

    public abstract void BuyNonConsumable(String _idProduct);

    public abstract void BuySubscription(String _idProduct);
}
