/*
 * Started with a product id and a type in its Intent extras. onCreate asks Huawei IAP for a
 * purchase intent and opens its pay screen for a result. onActivityResult parses the outcome. Both
 * the success path and every failure path end in OnPurchaseResult, which passes the outcome to
 * PurchaseClientHuawei.mc_this by type and closes this screen. mc_this must therefore be set
 * before this activity starts.
 */
package com.dravevo.purchase.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Opens Huawei's pay screen for one product and hands the outcome to PurchaseClientHuawei.
 */
public class HuaweiActivity extends Activity
{
    /**
     * onActivityResult uses this request code to tell the pay screen's answer from any other
     * result.
     */
    private static final int _REQUEST_PAY = 6666;

    /**
     * Read once in onCreate. It serves both as Huawei's price type and as the branch selector in
     * OnPurchaseResult. When the extra is missing it is 0, consumable.
     */
    private int m_typePurchase = 0;

    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        // The extra keys must match, exactly as spelled, the keys used when this activity is
        // started.
        m_typePurchase = getIntent().getIntExtra("_typePurchages", 0);

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(getIntent().getStringExtra("_idProduct"));
        req.setPriceType(m_typePurchase);
        Iap.getIapClient(this).createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                try {
                    // The answer comes back through onActivityResult with _REQUEST_PAY.
                    result.getStatus().startResolutionForResult(HuaweiActivity.this, _REQUEST_PAY);
                } catch (Exception e) {
                    Log.e(PurchaseClientHuawei._TAG, "startResolutionForResult: " + e.getMessage());
                    // If the screen cannot open, the client still hears back, as a failed buy.
                    OnPurchaseResult("", "", "", 0L, 0, "", "");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(PurchaseClientHuawei._TAG, "createPurchaseIntent: " + e.getMessage());
                OnPurchaseResult("", "", "", 0L, 0, "", "");
            }
        });
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
    {
        super.onActivityResult(_requestCode, _resultCode, _data);
        if (_requestCode != _REQUEST_PAY)
            return;

        PurchaseResultInfo resultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(_data);
        try {
            // Only ORDER_STATE_SUCCESS carries purchase data. Every other return code falls
            // through to the failure call below.
            if (resultInfo.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS)
            {
                // A parse error here is caught below and reported as a failed buy.
                InAppPurchaseData data = new InAppPurchaseData(resultInfo.getInAppPurchaseData());
                OnPurchaseResult(resultInfo.getInAppPurchaseData(), data.getProductId(), data.getOrderID(),
                        data.getPurchaseTime(), data.getPurchaseState(), data.getPurchaseToken(),
                        resultInfo.getInAppDataSignature());
                // Returning here keeps the failure call below from running as well.
                return;
            }
        } catch (Exception e) {
            Log.e(PurchaseClientHuawei._TAG, "onActivityResult: " + e.getMessage());
        }
        OnPurchaseResult("", "", "", 0L, 0, "", "");
    }

    // Empty purchase data means the buy failed.
    private void OnPurchaseResult(String _jsonInAppPurchaseData, String _productId, String _orderID,
                                  Long _purchaseTime, int _purchaseState, String _purchaseToken, String _signature)
    {
        // 0 means consumable and 1 means non-consumable. Every other value, including unexpected
        // ones, goes to the subscription path.
        if (m_typePurchase == 0)
            PurchaseClientHuawei.mc_this.OnBuyConsumable(_jsonInAppPurchaseData, _productId, _orderID, _purchaseTime, _purchaseState, _purchaseToken, _signature);
        else if (m_typePurchase == 1)
            PurchaseClientHuawei.mc_this.OnBuyNonConsumable(_jsonInAppPurchaseData, _productId, _orderID, _purchaseTime, _purchaseState, _purchaseToken, _signature);
        else
            PurchaseClientHuawei.mc_this.OnBuySubscription(_jsonInAppPurchaseData, _productId, _orderID, _purchaseTime, _purchaseState, _purchaseToken, _signature);
        // The screen closes on success and on failure alike; PurchaseClientHuaweiTest checks
        // isFinishing after each buy.
        finish();
    }
}
