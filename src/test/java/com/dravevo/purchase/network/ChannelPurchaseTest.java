/*
 * Tests ChannelPurchase directly against a live server, without a store client. It checks the
 * refusal paths: a buy without a token, a restore the server refuses, and a buy sent after the
 * server stops. Each must still reach the game as the right callback. The restore case also shows
 * that m_countWait goes back to -1 once the last expected reply arrives.
 */
package com.dravevo.purchase.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dravevo.purchase.GameCallbacks;
import com.dravevo.purchase.YovoPurchase;
import com.dravevo.purchase.common.EProductType;
import com.dravevo.purchase.common.EWwwCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PurchaseServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelPurchaseTest {

    @Test
    public void RefusedOrUnansweredRequestsFail() throws Exception {
        GameCallbacks game = new GameCallbacks(false);
        PurchaseServer server = new PurchaseServer(0);
        // The Activity and the store flag do not matter here; ChannelPurchase reads only the
        // callbacks and the URL.
        YovoPurchase.getInstance().Init(Robolectric.buildActivity(Activity.class).setup().get(), game, server.GetUrl(), false);

        // a buy without a token is refused
        new ChannelPurchase(EWwwCommand._BUY_PURCHASED, EProductType._NON_CONSUMABLE).BuyPurchaseHuawei("sword", "order", 1L, 0, "", "signature");
        // Type 1 comes from _NON_CONSUMABLE.
        assertEquals("OnBuyFailed 1 sword", game.Next());

        // a refused restore reports no product, but still finishes
        ChannelPurchase.m_countWait = 1;
        ChannelPurchase restore = new ChannelPurchase(EWwwCommand._RERSTORE_PURCHASES, EProductType._CONSUMABLE);
        restore.AddProduct("coin", "");
        // The refused reply reports no products but counts m_countWait from 1 to 0, which fires
        // the finish.
        restore.RestorePurchase();
        assertEquals("OnAddRestoreFinish true", game.Next());
        // Reaching zero resets the counter to -1, ready for the next restore.
        assertEquals(-1, ChannelPurchase.m_countWait);

        server.Stop();
        // The stopped server cannot be reached, so the result stays false and the buy fails with
        // type 2.
        new ChannelPurchase(EWwwCommand._BUY_PURCHASED, EProductType._SUBSCRIPTION).BuyPurchaseHuawei("vip", "order", 1L, 0, "token", "signature");
        assertEquals("OnBuyFailed 2 vip", game.Next());
    }
}
