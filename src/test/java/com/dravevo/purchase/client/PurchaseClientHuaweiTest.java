/*
 * Tests the Huawei client. The static flags m_paid and m_unavailable on IapClient decide how the
 * store answers. SetUp connects before each test, so every test starts with "OnYovoPurchase true"
 * already taken from the queue. Buy plays the part Android would play. It builds HuaweiActivity
 * from the Intent the client started and returns the pay screen's result with RESULT_OK. IapClient
 * then decides, from the flags, whether the result is a success or a failure.
 */
package com.dravevo.purchase.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravevo.purchase.GameCallbacks;
import com.dravevo.purchase.YovoPurchase;
import com.huawei.hms.iap.IapClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PurchaseServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseClientHuaweiTest {

    private final GameCallbacks mc_game = new GameCallbacks(false);
    private PurchaseServer mc_server;
    private Activity m_activity;
    private PurchaseClient mc_client;

    @Before
    public void SetUp() throws Exception {
        // m_unavailable is reset too, since ReportsUnavailableStore sets it.
        IapClient.m_paid = true;
        IapClient.m_unavailable = false;
        mc_server = new PurchaseServer(0);
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        // true selects the Huawei client.
        mc_client = YovoPurchase.getInstance().Init(m_activity, mc_game, mc_server.GetUrl(), true);
        mc_client.Init(0);
        assertEquals("OnYovoPurchase true", mc_game.Next());
    }

    @After
    public void TearDown() {
        // Puts the store back to answering unpaid.
        IapClient.m_paid = false;
        mc_server.Stop();
    }

    /* Android's part: start HuaweiActivity from the client's Intent and return the pay screen's result. */
    private String Buy(Runnable _buy) throws Exception {
        _buy.run();
        // Robolectric records the activity the client asked for on m_activity instead of starting
        // it.
        Intent intent = shadowOf(m_activity).getNextStartedActivity();
        HuaweiActivity activity = Robolectric.buildActivity(HuaweiActivity.class, intent).setup().get();
        // The pay screen that HuaweiActivity opened from onCreate.
        Intent payIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The pay Intent goes back as the result data, under the request code it was started with.
        shadowOf(activity).receiveResult(payIntent, Activity.RESULT_OK, payIntent);
        // Every outcome, success or failure, must close HuaweiActivity.
        assertTrue(activity.isFinishing());
        return mc_game.Next();
    }

    @Test
    public void ReportsUnavailableStore() throws Exception {
        IapClient.m_unavailable = true;
        // Init builds a fresh client, so the unavailable flag applies to this new connection.
        YovoPurchase.getInstance().Init(m_activity, mc_game, mc_server.GetUrl(), true).Init(0);
        assertEquals("OnYovoPurchase false", mc_game.Next());
    }

    @Test
    public void LoadsProductDetails() throws Exception {
        mc_client.AddProductConsumable("coin");
        mc_client.AddProductNonConsumable("sword");
        mc_client.AddProductSubscription("vip");
        mc_client.CreateProductInfo();
        assertEquals("OnCreateProductInfo true", mc_game.Next());
        // One details entry each for the consumable and non-consumable ids. Subscription details
        // are not checked.
        assertEquals(1, mc_client.ml_skuConsumableSkuDetails.size());
        assertEquals(1, mc_client.ml_skuNonConsumableSkuDetails.size());
    }

    @Test
    public void BuysEachTypeThenRestores() throws Exception {
        // An unpaid subscription buy fails with type 2.
        IapClient.m_paid = false;
        assertEquals("OnBuyFailed 2 vip", Buy(() -> mc_client.BuySubscription("vip")));
        IapClient.m_paid = true;
        assertEquals("OnBuySuccess 0 coin", Buy(() -> mc_client.BuyConsumable("coin")));
        // consumed by its token, so it can be bought again
        assertEquals("OnBuySuccess 0 coin", Buy(() -> mc_client.BuyConsumable("coin")));
        // Type 1 comes from the non-consumable path.
        assertEquals("OnBuySuccess 1 sword", Buy(() -> mc_client.BuyNonConsumable("sword")));
        assertEquals("OnBuySuccess 2 vip", Buy(() -> mc_client.BuySubscription("vip")));
        // The sword is still owned, so a second buy fails.
        assertEquals("OnBuyFailed 1 sword", Buy(() -> mc_client.BuyNonConsumable("sword")));
        // Four requests for four successful buys (coin, coin, sword, vip); the two failed buys
        // sent nothing to the server.
        assertEquals(4, mc_server.ml_requests.size());

        mc_client.RestorePurchases();
        // Only the sword and vip are restored, since both coins were consumed. Their order is not
        // fixed, so the two lines are joined before checking.
        String restored = mc_game.Next() + mc_game.Next();
        assertTrue(restored.contains("OnAddRestore 1 sword ") && restored.contains("OnAddRestore 2 vip "));
        assertEquals("OnAddRestoreFinish true", mc_game.Next());
    }
}
