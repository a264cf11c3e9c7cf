/*
 * Connects the shared purchase layer to Google Play Billing. It opens a billing connection, loads
 * product details for the configured ids, launches purchase screens, and reports each outcome
 * through YovoPurchase's client callbacks. A buy stores its product type and id in me_productType
 * and m_idProductBuyNow, and the purchase listener reads those fields when Google Play later
 * returns the result. The buy methods find products only in the detail lists that
 * CreateProductInfo fills, so that step must finish first. A successful purchase is consumed or
 * acknowledged, and only then is it passed to ChannelPurchase; restores query owned purchases by
 * type and pass matching tokens to ChannelPurchase.
 */
package com.dravevo.purchase.client;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravevo.purchase.YovoPurchase;
import com.dravevo.purchase.common.EProductType;
import com.dravevo.purchase.common.EWwwCommand;
import com.dravevo.purchase.common.SkuDetailsInfo;
import com.dravevo.purchase.network.ChannelPurchase;

import java.util.List;

/**
 * Works on the id lists, detail lists, counter and current-buy fields it inherits from
 * PurchaseClient, which the Add methods fill and the queries below read.
 */
public class PurchaseClientGoogle extends PurchaseClient {

    /* Kiểm tra thanh toán lỗi */
    public PurchasesUpdatedListener m_purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult _billingResult, List<Purchase> _purchases) {
            // An OK result with a null list does not match here and falls to the final else
            // branch, so it is reported as a failure.
            if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && _purchases != null) {
                for (Purchase purchase : _purchases) {
                    handlePurchase(purchase);
                }
            }
            /* Chúng tôi sở hữu mặt hàng này và chúng tôi có thể mở khóa thông qua máy chủ của bạn, được cho là cho nó */
            else if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // The failure codes match the ones the Buy methods use: 0 is consumable, 1 is
                // non-consumable and 2 is subscription. An owned item is reported the same way as
                // any other failure, for the type of the last buy started here.
                switch (me_productType) {
                    case _CONSUMABLE:
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(0, m_idProductBuyNow);
                        break;
                    case _NON_CONSUMABLE:
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(1, m_idProductBuyNow);
                        break;
                    case _SUBSCRIPTION:
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(2, m_idProductBuyNow);
                        break;
                    default:
                        break;
                }
            } else {
                //Xử lý tất cả các lỗi khác.
                switch (me_productType) {
                    // _NONE means no buy has been started from this class, so a result arriving in
                    // that state reports nothing.
                    case _NONE:
                        break;
                    case _CONSUMABLE:
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(0, m_idProductBuyNow);
                        break;
                    case _NON_CONSUMABLE:
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(1, m_idProductBuyNow);
                        break;
                    case _SUBSCRIPTION:
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(2, m_idProductBuyNow);
                        break;
                    default:
                        break;
                }

            }
        }
    };

    /* Khách hàng thanh toán */
    private final BillingClient m_billingClient;

    /**
     * YovoPurchase's activity must already be set, because the builder needs it. Pending purchases
     * are enabled because the library refuses to build a client without them. Registering the
     * listener at build time sends every purchase result to m_purchaseUpdateListener.
     */
    public PurchaseClientGoogle() {
        super();
        m_isBillingConnected = false;
        m_billingClient = BillingClient
                .newBuilder(YovoPurchase.getInstance().m_activity)
                .enablePendingPurchases()
                .setListener(m_purchaseUpdateListener).build();
    }

    @Override
    public void Init(int _numProductConsumable) {
        // The base Init runs before the connection starts, so its setup is done before any
        // connection callback can arrive.
        super.Init(_numProductConsumable);

        if (m_billingClient != null) {
            //Bắt đầu kết nối đến Google Play Stores.
            m_billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup result marks the client connected. Any other code reports
                    // false.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //Kết nối GooGle Market, OK
                        m_isBillingConnected = true;
                        // The same client callback reports setup success, setup failure and a
                        // later disconnect, so the client sees every connection change through one
                        // method.
                        YovoPurchase.getInstance().mi_onClient.OnYovoPurchase(m_isBillingConnected);
                    } else
                        YovoPurchase.getInstance().mi_onClient.OnYovoPurchase(false);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // This flag clears when the service drops; nothing in this class starts the
                    // connection again.
                    m_isBillingConnected = false;
                    YovoPurchase.getInstance().mi_onClient.OnYovoPurchase(m_isBillingConnected);
                }
            });
        } else
            YovoPurchase.getInstance().mi_onClient.OnYovoPurchase(false);

    }

    /**
     * The three Add methods only forward to the base class. The ids they register become the lists
     * that the detail queries and restores filter by.
     */
    @Override
    public void AddProductConsumable(String _idProduct) {
        super.AddProductConsumable(_idProduct);
    }

    @Override
    public void AddProductNonConsumable(String _idProduct) {
        super.AddProductNonConsumable(_idProduct);
    }

    @Override
    public void AddProductSubscription(String _idProduct) {
        super.AddProductSubscription(_idProduct);
    }

    @Override
    public void ProductConsumeClear(String _purchaseToken) {
        // Consumes a purchase by its token alone, without touching the current-buy fields.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(_purchaseToken)
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // The response code is read but nothing acts on it, so the caller gets no callback
                // for this consume.
                billingResult.getResponseCode();
            }
        };
        m_billingClient.consumeAsync(consumeParams, listener);

    }

    @Override
    public void CreateProductInfo() {
        // There are two calls below, and each ends in exactly one OnCreateProductInfoFinish. The
        // count must match the number of calls, or the finish callback fires early or never.
        m_GetProductInfoFinish_Count = 2;
        // No separate non-consumable query runs, because the INAPP query in the consumable step
        // returns non-consumable products too.
        CreateProductInfoConsumable();
        CreateProductInfoSubscription();
    }

    @Override
    protected void CreateProductInfoConsumable() {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        // One INAPP query covers both in-app kinds, and the response then sorts each returned SKU
        // into the consumable or non-consumable detail list by matching ids.
        skuDetailsParams.setSkusList(ml_skuINAPP)
                .setType(BillingClient.SkuType.INAPP);
        m_billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On a non-OK code nothing is stored, but the finish call below still runs so
                    // the counter still drops.
                    if (skuDetailsList.size() > 0)
                        for (SkuDetails skuDetails : skuDetailsList) {
                            EProductType type = EProductType._NONE;
                            // The non-consumable list is checked first, so a SKU listed under both
                            // types is stored only as non-consumable. A configured id matches when
                            // the returned SKU contains it: "gem" matches a returned "gem_100".
                            for (String skuNonConsumable : ml_skuNonConsumable)
                                if (skuDetails.getSku().contains(skuNonConsumable)) {
                                    type = EProductType._NON_CONSUMABLE;
                                    ml_skuNonConsumableSkuDetails.add(new SkuDetailsInfo(skuDetails));
                                    break;
                                }
                            // A returned SKU that matches neither id list stays _NONE and is not
                            // stored, so it cannot be bought through this class.
                            if (type == EProductType._NONE)
                                for (String skuConsumable : ml_skuConsumable)
                                    if (skuDetails.getSku().contains(skuConsumable)) {
                                        type = EProductType._CONSUMABLE;
                                        ml_skuConsumableSkuDetails.add(new SkuDetailsInfo(skuDetails));
                                        break;
                                    }
                        }

                }
                // Runs for every response, successful or not, so each query takes exactly one step
                // off the counter.
                OnCreateProductInfoFinish();
            }
        });
    }

    /**
     * Left empty because non-consumable details come from the INAPP query in
     * CreateProductInfoConsumable.
     */
    @Override
    protected void CreateProductInfoNonConsumable() {
    }

    @Override
    protected void CreateProductInfoSubscription() {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(ml_skuSubscription)
                .setType(BillingClient.SkuType.SUBS);
        m_billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Subscriptions are stored without id matching, so every SKU that Google Play
                // returns for the SUBS query goes into the list.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    for (SkuDetails skuDetails : skuDetailsList)
                        ml_skuSubscriptionSkuDetails.add(new SkuDetailsInfo(skuDetails));
                OnCreateProductInfoFinish();
            }
        });
    }

    /**
     * Fires once the count reaches zero. Starting from 2, it fires on the second call.
     */
    private void OnCreateProductInfoFinish() {
        // The check is less than 1 rather than equal to 0, so a call made after the count is
        // already used up, taking it from 0 to -1, fires the callback again. The callback always
        // passes true, even when both queries failed.
        m_GetProductInfoFinish_Count--;
        if (m_GetProductInfoFinish_Count < 1) {
            YovoPurchase.getInstance().mi_onClient.OnCreateProductInfo(true);
        }
    }

    /* Khôi phục tất cả các giao dịch mà đã tồn tại */
    @Override
    public void RestorePurchases() {
        try {
            // -1 marks no restore in progress, so a call made while a restore is running does
            // nothing. The value 3 equals the three restore steps below, and each step ends with
            // either RestorePurchase or OnRestorePurchasesDone.
            if (ChannelPurchase.m_countWait == -1) {
                ChannelPurchase.m_countWait = 3;
                RestorePurchasesConsumable();
                RestorePurchasesNonConsumable();
                RestorePurchasesSubscription();
            }
        } catch (Exception e) {
                // On an exception the counter returns to -1 so a later restore can start, and the
                // client is told the restore failed.
                ChannelPurchase.m_countWait = -1;
                YovoPurchase.getInstance().mi_onClient.OnAddRestoreFinish(false);
        }
    }

    @Override
    protected void RestorePurchasesConsumable() {
        ChannelPurchase channelPurchase = null;
        //Mỗi phần tử tương đương với một sản phẩm được mua.
        List<Purchase> listPurchaseINAPP = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();

        // queryPurchases returns the owned purchases at once, so this loop runs on the calling
        // thread and the restore request goes out before the method returns.
        for (Purchase purchase_INAPP : listPurchaseINAPP) {
            if (purchase_INAPP != null) {
                // A purchase is kept when its SKU contains any consumable id. The break adds it
                // once even when several ids match.
                for (String skuConsumable : ml_skuConsumable) {
                    if (purchase_INAPP.getSku().contains(skuConsumable)) {
                        // One ChannelPurchase is created only at the first match and then collects
                        // every match, so all consumables go out in a single restore request.
                        if (channelPurchase == null)
                            channelPurchase = new ChannelPurchase(EWwwCommand._RERSTORE_PURCHASES, EProductType._CONSUMABLE);
                        channelPurchase.AddProduct(purchase_INAPP.getSku(), purchase_INAPP.getPurchaseToken());
                        break;
                    }
                }
            }
        }

        // When nothing matches, OnRestorePurchasesDone is still called, so this step is completed
        // just as one that sends products would be.
        if (channelPurchase != null)
            channelPurchase.RestorePurchase();
        else
            ChannelPurchase.OnRestorePurchasesDone();
    }

    @Override
    protected void RestorePurchasesNonConsumable() {
        ChannelPurchase channelPurchase = null;
        //Mỗi phần tử tương đương với một sản phẩm được mua.
        List<Purchase> listPurchaseINAPP = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();

        for (Purchase purchase_INAPP : listPurchaseINAPP) {
            if (purchase_INAPP != null) {
                for (String skuNonConsumable : ml_skuNonConsumable) {
                    if (purchase_INAPP.getSku().contains(skuNonConsumable)) {
                        if (channelPurchase == null)
                            channelPurchase = new ChannelPurchase(EWwwCommand._RERSTORE_PURCHASES, EProductType._NON_CONSUMABLE);
                        channelPurchase.AddProduct(purchase_INAPP.getSku(), purchase_INAPP.getPurchaseToken());
                        break;
                    }
                }
            }
        }

        if (channelPurchase != null)
            channelPurchase.RestorePurchase();
        else
            ChannelPurchase.OnRestorePurchasesDone();
    }

    @Override
    protected void RestorePurchasesSubscription() {
        ChannelPurchase channelPurchase = null;
        //Mỗi phần tử tương đương với một sản phẩm được mua.
        List<Purchase> listPurchaseSUBS = m_billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        // Each owned subscription whose SKU contains a configured subscription id is added once. A
        // null entry is skipped.
        for (Purchase purchase_SUBS : listPurchaseSUBS) {
            if (purchase_SUBS != null) {
                //Lưu thông tin sản phẩm
                for (String skuSubscription : ml_skuSubscription) {
                    if (purchase_SUBS.getSku().contains(skuSubscription)) {
                        if (channelPurchase == null)
                            channelPurchase = new ChannelPurchase(EWwwCommand._RERSTORE_PURCHASES, EProductType._SUBSCRIPTION);
                        channelPurchase.AddProduct(purchase_SUBS.getSku(), purchase_SUBS.getPurchaseToken());
                        break;
                    }
                }

            }
        }

        // As with the other types, an empty match still ends the step through
        // OnRestorePurchasesDone.
        if (channelPurchase != null)
            channelPurchase.RestorePurchase();
        else
            ChannelPurchase.OnRestorePurchasesDone();
    }

    /* Mua 1 sản phẩm trong Store
    Chú ý: sản phẩm trong danh mục tiêu hao! sản phẩm : InAPP */
    @Override
    public void BuyConsumable(final String _idProduct) {
        // The lookup and launch run on the activity's UI thread, so this method returns before
        // they happen and any failure arrives later through the callback.
        YovoPurchase.getInstance().m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkuDetails skuDetailsBUYVersion = null;
                // Searches only the details loaded by CreateProductInfoConsumable. Before that
                // query finishes, the product is missing and the buy fails with code 0. Matching
                // uses contains, so asking for "gem" picks the first stored SKU containing it,
                // such as "gem_100".
                for (SkuDetailsInfo skuDetail : ml_skuConsumableSkuDetails)
                    if (skuDetail.GetSkuDetails().getSku().contains(_idProduct)) {
                        skuDetailsBUYVersion = skuDetail.GetSkuDetails();
                        break;
                    }
                if (skuDetailsBUYVersion != null) {
                    // These are set before launch because the purchase listener reads them when
                    // the result arrives. A second buy started before the first result overwrites
                    // them.
                    me_productType = EProductType._CONSUMABLE;
                    m_idProductBuyNow = _idProduct;

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsBUYVersion)
                            .build();
                    int responseCode = m_billingClient.launchBillingFlow(YovoPurchase.getInstance().m_activity, flowParams).getResponseCode();
                    // OK only means the purchase screen opened. The outcome arrives later in
                    // onPurchasesUpdated.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // The server is told a purchase screen was shown only on an OK launch; any
                        // other launch code sends nothing further from here.
                        ChannelPurchase purchase = new ChannelPurchase(EWwwCommand._SHOW_PURCHASE, EProductType._CONSUMABLE);
                        purchase.ShowPurchase(_idProduct);
                    }
                } else
                    YovoPurchase.getInstance().mi_onClient.OnBuyFailed(0, _idProduct);
            }
        });
    }

    /**
     * Mua 1 sản phẩm trong Store
     * Chú ý : sản phẩm trong danh mục không tiêu hao / sản phẩm : InAPP
     */
    @Override
    public void BuyNonConsumable(final String _idProduct) {
        YovoPurchase.getInstance().m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkuDetails skuDetailsBUYVersion = null;
                // Same lookup as the consumable buy, but over the non-consumable details, which
                // the INAPP query fills.
                for (SkuDetailsInfo skuDetail : ml_skuNonConsumableSkuDetails)
                    if (skuDetail.GetSkuDetails().getSku().contains(_idProduct)) {
                        skuDetailsBUYVersion = skuDetail.GetSkuDetails();
                        break;
                    }
                if (skuDetailsBUYVersion != null) {
                    // Sets the fields handlePurchase uses to choose acknowledge rather than
                    // consume.
                    me_productType = EProductType._NON_CONSUMABLE;
                    m_idProductBuyNow = _idProduct;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsBUYVersion)
                            .build();
                    int responseCode = m_billingClient.launchBillingFlow(YovoPurchase.getInstance().m_activity, flowParams).getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        ChannelPurchase purchase = new ChannelPurchase(EWwwCommand._SHOW_PURCHASE, EProductType._NON_CONSUMABLE);
                        purchase.ShowPurchase(_idProduct);
                    }
                } else
                    YovoPurchase.getInstance().mi_onClient.OnBuyFailed(1, _idProduct);
            }
        });

    }

    /* Mua 1 sản phẩm trong Store
    Chú ý : sản phẩm trong danh mục đăng ký / sản phẩm : giá thuê bao */
    @Override
    public void BuySubscription(final String _idProduct) {
        YovoPurchase.getInstance().m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkuDetails skuDetailsBUYVersion = null;
                // Looks in the subscription details filled by the SUBS query, again matching by
                // contains.
                for (SkuDetailsInfo skuDetail : ml_skuSubscriptionSkuDetails)
                    if (skuDetail.GetSkuDetails().getSku().contains(_idProduct)) {
                        skuDetailsBUYVersion = skuDetail.GetSkuDetails();
                        break;
                    }
                if (skuDetailsBUYVersion != null) {
                    // The subscription type also routes its result to acknowledgment in
                    // handlePurchase.
                    me_productType = EProductType._SUBSCRIPTION;
                    m_idProductBuyNow = _idProduct;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsBUYVersion)
                            .build();
                    int responseCode = m_billingClient.launchBillingFlow(YovoPurchase.getInstance().m_activity, flowParams).getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        ChannelPurchase purchase = new ChannelPurchase(EWwwCommand._SHOW_PURCHASE, EProductType._SUBSCRIPTION);
                        purchase.ShowPurchase(_idProduct);
                    }
                } else
                    YovoPurchase.getInstance().mi_onClient.OnBuyFailed(2, _idProduct);
            }
        });

    }

    /**
     * Chooses consume or acknowledge from me_productType, the type of the last buy started here,
     * not from the purchase itself. Every purchase in one update goes through the same branch.
     */
    private void handlePurchase(Purchase _purchase) {
        if (me_productType == EProductType._CONSUMABLE) {
            // A consumable is consumed before the server hears of it, so the same product can be
            // bought again.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(_purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // me_productType is read when the consume response arrives, which is after
                        // the consume was started.
                        ChannelPurchase channelPurchase = new ChannelPurchase(EWwwCommand._BUY_PURCHASED, me_productType);
                        channelPurchase.BuyPurchaseGoogle(_purchase);
                    } else {
                        // A failed consume is reported with the purchase's SKU rather than
                        // m_idProductBuyNow.
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(0, _purchase.getSku());
                    }
                }
            };
            m_billingClient.consumeAsync(consumeParams, listener);

        } else if (me_productType == EProductType._NON_CONSUMABLE || me_productType == EProductType._SUBSCRIPTION) {
            // A non-consumable or subscription is sent to the server only after a successful
            // acknowledge.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ChannelPurchase channelPurchase = new ChannelPurchase(EWwwCommand._BUY_PURCHASED, me_productType);
                        channelPurchase.BuyPurchaseGoogle(_purchase);
                    } else
                        YovoPurchase.getInstance().mi_onClient.OnBuyFailed(EProductType.GetIndex(me_productType), _purchase.getSku());
                }
            };

            // Xác nhận mua hàng.
            if (_purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Only a PURCHASED purchase that is not yet acknowledged is acknowledged. A
                // pending or already acknowledged purchase gets no server call and no failure
                // callback.
                if (!_purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(_purchase.getPurchaseToken())
                                    .build();
                    // The listener above runs once the acknowledge finishes and decides between
                    // sending the purchase to the server and reporting failure.
                    m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
        }
    }
}
