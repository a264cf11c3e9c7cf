/*
 * Each instance makes one request, or one per call of a sending method. AddProduct and the Buy
 * methods collect the products and extra fields, and Send turns them into a JSON POST on a new
 * thread. OnReply then runs on that thread, so the game's callbacks arrive off the main thread.
 * Any failure sets the result to false: no connection, a timeout, an error status, an empty or
 * non-JSON body, or a missing "result". A buy then reports failure. A restore reports no products
 * but still counts down m_countWait. That static counter is shared by all restore channels, and
 * the caller sets it to the number of restore requests before sending them.
 */
package com.dravevo.purchase.network;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.dravevo.purchase.IOnClient;
import com.dravevo.purchase.YovoPurchase;
import com.dravevo.purchase.common.EProductType;
import com.dravevo.purchase.common.EWwwCommand;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * One request to the game's purchase server: a JSON POST off the main thread, whose reply
 * {"result": true|false} reaches the game through its callbacks.
 */
public class ChannelPurchase {

    /* Restore steps still running; -1 when no restore runs */
    public static int m_countWait = -1;

    private final EWwwCommand me_command;
    private final EProductType me_productType;
    private final List<String[]> ml_products = new ArrayList<>();
    /**
     * Extra top-level fields. Send copies them, and then writes command, type and products over
     * any keys of the same name.
     */
    private final Map<String, Object> m_request = new HashMap<>();

    public ChannelPurchase(EWwwCommand _command, EProductType _productType) {
        me_command = _command;
        me_productType = _productType;
    }

    /**
     * An empty token is sent for products that have none. The server refuses a buy sent that way,
     * as ChannelPurchaseTest shows.
     */
    public void AddProduct(String _idProduct, String _token) {
        ml_products.add(new String[]{_idProduct, _token});
    }

    public void RestorePurchase() {
        Send();
    }

    public void ShowPurchase(String _idProduct) {
        AddProduct(_idProduct, "");
        Send();
    }

    /**
     * "data" is the purchase's original JSON, which PurchaseClientGoogleTest parses for productId.
     * The remaining fields are shared with the Huawei path.
     */
    public void BuyPurchaseGoogle(Purchase _purchase) {
        m_request.put("data", _purchase.getOriginalJson());
        BuyPurchaseHuawei(_purchase.getSku(), _purchase.getOrderId(), _purchase.getPurchaseTime(),
                _purchase.getPurchaseState(), _purchase.getPurchaseToken(), _purchase.getSignature());
    }

    public void BuyPurchaseHuawei(String _productId, String _orderID, Long _purchaseTime, int _purchaseState,
                                  String _token, String _signature) {
        // Added first, so this product is the ml_products.get(0) that OnReply names.
        AddProduct(_productId, _token);
        m_request.put("orderId", _orderID);
        m_request.put("purchaseTime", _purchaseTime);
        m_request.put("purchaseState", _purchaseState);
        m_request.put("signature", _signature);
        Send();
    }

    /**
     * Replies from separate threads can arrive together. Example: with m_countWait at 2, the
     * second reply brings it to 0, resets it to -1 and calls OnAddRestoreFinish(true) exactly
     * once.
     */
    public static synchronized void OnRestorePurchasesDone() {
        m_countWait--;
        if (m_countWait == 0) {
            m_countWait = -1;
            YovoPurchase.getInstance().mi_onClient.OnAddRestoreFinish(true);
        }
    }

    private void Send() {
        // The URL is read on the calling thread, so a later Init changes the address only for
        // requests sent after it.
        final String urlServer = YovoPurchase.getInstance().m_urlServer;
        // Android forbids network access on the main thread, so each request gets its own thread.
        new Thread(() -> {
            // Starts false, so any exception below becomes a failed reply.
            boolean result = false;
            try {
                JSONArray products = new JSONArray();
                for (String[] product : ml_products)
                    products.put(new JSONObject().put("id", product[0]).put("token", product[1]));
                // "type" is the GetIndex code: _NON_CONSUMABLE gives 1 and _NONE gives -1.
                JSONObject request = new JSONObject(m_request).put("command", me_command.name())
                        .put("type", EProductType.GetIndex(me_productType))
                        .put("products", products);

                HttpURLConnection connection = (HttpURLConnection) new URL(urlServer).openConnection();
                // If the server is down, this fails within these limits and the request is
                // reported as failed, as ChannelPurchaseTest checks after Stop.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Scanner rather than readAllBytes, which Android has only from API 33
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // With the delimiter "\A", next() returns the whole body. optBoolean gives
                    // false when "result" is absent or not a boolean.
                    result = new JSONObject(in.useDelimiter("\\A").next()).optBoolean("result");
                }
            } catch (Exception e) {
                Log.e("ChannelPurchase", me_command + ": " + e.getMessage());
            }
            // Runs after success and failure alike, so every request produces its reply handling.
            OnReply(result);
        }).start();
    }

    private void OnReply(boolean _result) {
        IOnClient onClient = YovoPurchase.getInstance().mi_onClient;
        int type = EProductType.GetIndex(me_productType);
        // A _SHOW_PURCHASE reply calls no callback.
        if (me_command == EWwwCommand._BUY_PURCHASED) {
            if (_result)
                onClient.OnBuySuccess(type, ml_products.get(0)[0]);
            else
                onClient.OnBuyFailed(type, ml_products.get(0)[0]);
        } else if (me_command == EWwwCommand._RERSTORE_PURCHASES) {
            // A refused restore reports no products but still counts down, so the finish callback
            // still fires.
            if (_result)
                for (String[] product : ml_products)
                    onClient.OnAddRestore(type, product[0], product[1]);
            OnRestorePurchasesDone();
        }
    }
}
