/*
 * Tests the Google client through the BillingClient class in stubs. That store is in memory, and
 * its static flags decide each outcome: m_paid yields a purchase, otherwise USER_CANCELED;
 * m_unavailable fails the setup. Its owned purchases are static too, so a purchase made with
 * another store client is seen by the game's client. SetUp resets the flags and starts a fresh
 * server and client, and TearDown stops the server. Each test connects first and loads product
 * details before buying, because the callbacks are checked strictly in the order they are queued.
 */
package com.dravevo.purchase.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.dravevo.purchase.GameCallbacks;
import com.dravevo.purchase.YovoPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.PurchaseServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseClientGoogleTest {

    private final GameCallbacks mc_game = new GameCallbacks(false);
    private PurchaseServer mc_server;
    private Activity m_activity;
    private PurchaseClient mc_client;

    @Before
    public void SetUp() throws Exception {
        // m_unavailable is reset too, since ConnectsOrReportsUnavailable sets it.
        BillingClient.m_paid = true;
        BillingClient.m_unavailable = false;
        mc_server = new PurchaseServer(0);
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        // false selects the Google client.
        mc_client = YovoPurchase.getInstance().Init(m_activity, mc_game, mc_server.GetUrl(), false);
    }

    @After
    public void TearDown() {
        // Puts the store back to answering unpaid.
        BillingClient.m_paid = false;
        mc_server.Stop();
    }

    private void Connect() throws Exception {
        mc_client.Init(0);
        // The first callback after Init must be the connection report.
        assertEquals("OnYovoPurchase true", mc_game.Next());
    }

    /* Buys with the store's purchase screen answering at once. */
    private String Buy(Runnable _buy) throws Exception {
        _buy.run();
        // Runs the store's answer, which was posted to the main looper. Next then also waits for
        // the server's reply from the worker thread.
        shadowOf(Looper.getMainLooper()).idle();
        return mc_game.Next();
    }

    @Test
    public void ConnectsOrReportsUnavailable() throws Exception {
        Connect();
        BillingClient.m_unavailable = true;
        // Init builds a fresh client, so the unavailable flag applies to this new connection.
        YovoPurchase.getInstance().Init(m_activity, mc_game, mc_server.GetUrl(), false).Init(0);
        assertEquals("OnYovoPurchase false", mc_game.Next());
    }

    @Test
    public void BuysConsumableOnlyWhenPaid() throws Exception {
        Connect();
        mc_client.AddProductConsumable("coin");
        mc_client.CreateProductInfo();
        assertEquals("OnCreateProductInfo true", mc_game.Next());

        // An id that was never added fails, with type 0 from the consumable call.
        assertEquals("OnBuyFailed 0 unknown", Buy(() -> mc_client.BuyConsumable("unknown")));
        // Unpaid, the store answers USER_CANCELED, which is reported as a failed buy.
        BillingClient.m_paid = false;
        assertEquals("OnBuyFailed 0 coin", Buy(() -> mc_client.BuyConsumable("coin")));
        BillingClient.m_paid = true;
        assertEquals("OnBuySuccess 0 coin", Buy(() -> mc_client.BuyConsumable("coin")));
        // consumed, so it can be bought again
        assertEquals("OnBuySuccess 0 coin", Buy(() -> mc_client.BuyConsumable("coin")));

        // Keeps the last _BUY_PURCHASED request, the second paid coin.
        JSONObject bought = null;
        for (JSONObject request : mc_server.ml_requests)
            if (request.getString("command").equals("_BUY_PURCHASED"))
                bought = request;
        assertEquals(0, bought.getInt("type"));
        assertEquals("coin", bought.getJSONArray("products").getJSONObject(0).getString("id"));
        assertEquals("coin", new JSONObject(bought.getString("data")).getString("productId"));
        // Only requires that some request carried _SHOW_PURCHASE.
        assertTrue(mc_server.ml_requests.toString().contains("_SHOW_PURCHASE"));
    }

    @Test
    public void BuysEachTypeOnceDetailsAreLoaded() throws Exception {
        Connect();
        mc_client.AddProductConsumable("gem");
        mc_client.AddProductNonConsumable("gem_pack");
        mc_client.AddProductSubscription("vip");
        mc_client.CreateProductInfo();
        assertEquals("OnCreateProductInfo true", mc_game.Next());

        // Types come back by the buy method used: 1 for non-consumable and 2 for subscription,
        // then 0 for the consumable.
        assertEquals("OnBuySuccess 1 gem_pack", Buy(() -> mc_client.BuyNonConsumable("gem_pack")));
        assertEquals("OnBuySuccess 2 vip", Buy(() -> mc_client.BuySubscription("vip")));
        assertEquals("OnBuySuccess 0 gem", Buy(() -> mc_client.BuyConsumable("gem")));
        // The store still owns gem_pack, so the second buy gets ITEM_ALREADY_OWNED and fails.
        assertEquals("OnBuyFailed 1 gem_pack", Buy(() -> mc_client.BuyNonConsumable("gem_pack")));
        // No stray callback may arrive within one second.
        assertEquals(null, mc_game.Next(1));
    }

    @Test
    public void RestoresOwnedPurchasesThenConsumes() throws Exception {
        // Before Connect, a restore finishes with false.
        mc_client.RestorePurchases();
        assertEquals("OnAddRestoreFinish false", mc_game.Next());

        Connect();
        mc_client.AddProductConsumable("potion");
        mc_client.AddProductNonConsumable("sword");
        mc_client.CreateProductInfo();
        assertEquals("OnCreateProductInfo true", mc_game.Next());
        assertEquals("OnBuySuccess 1 sword", Buy(() -> mc_client.BuyNonConsumable("sword")));
        // The store now owns a potion that was never consumed, so the game's buy below fails.
        OwnOutsideTheGame("potion");
        assertEquals("OnBuyFailed 0 potion", Buy(() -> mc_client.BuyConsumable("potion")));

        mc_client.RestorePurchases();
        // The two restore lines may come in either order, so the potion line is picked by content.
        String first = mc_game.Next();
        String second = mc_game.Next();
        assertEquals("OnAddRestoreFinish true", mc_game.Next());
        String potion = first.contains("potion") ? first : second;
        assertTrue(potion.startsWith("OnAddRestore 0 potion ") && (first + second).contains("OnAddRestore 1 sword "));

        // Index 3 of "OnAddRestore 0 potion <token>" is the token. Consuming it frees the potion
        // for a new buy.
        mc_client.ProductConsumeClear(potion.split(" ")[3]);
        assertEquals("OnBuySuccess 0 potion", Buy(() -> mc_client.BuyConsumable("potion")));
    }

    /* A consumable bought but never consumed, as after a crash. */
    private void OwnOutsideTheGame(String _sku) {
        BillingClient store = BillingClient.newBuilder(m_activity).setListener((_result, _purchases) -> {}).build();
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of(_sku)).setType(BillingClient.SkuType.INAPP).build(),
                (_result, _skuDetailsList) -> store.launchBillingFlow(m_activity, BillingFlowParams.newBuilder().setSkuDetails(_skuDetailsList.get(0)).build()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
