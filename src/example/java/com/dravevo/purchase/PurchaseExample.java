/*
 * Drives the whole purchase flow under Robolectric against a local PurchaseServer. It registers
 * the ids named by system properties, buys each one and answers the store screen with Pay, then
 * restores. Callbacks are awaited through GameCallbacks.Next in the order the flow needs them: the
 * connection first, then product details, and only then any buy.
 */
package com.dravevo.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravevo.purchase.client.HuaweiActivity;
import com.dravevo.purchase.client.PurchaseClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PurchaseServer;

/**
 * The game's part, run as: mvn -q test -Dtest=PurchaseExample -Dstore=google|huawei
 * -Dconsumable=a,b -Dnonconsumable=c -Dsubscription=d. Prints each callback and the server's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {

    @Test
    public void Run() throws Exception {
        // Any value other than "huawei", and no property at all, select the Google client.
        boolean isHuawei = System.getProperty("store", "google").equals("huawei");
        PurchaseServer server = new PurchaseServer(0);
        GameCallbacks game = new GameCallbacks(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // YovoPurchase.Init comes first because ChannelPurchase later reads the callbacks and the
        // server URL from the singleton.
        PurchaseClient client = YovoPurchase.getInstance().Init(activity, game, server.GetUrl(), isHuawei);
        client.Init(0);
        game.Next();
        for (String id : Ids("consumable"))
            client.AddProductConsumable(id);
        for (String id : Ids("nonconsumable"))
            client.AddProductNonConsumable(id);
        for (String id : Ids("subscription"))
            client.AddProductSubscription(id);
        client.CreateProductInfo();
        game.Next();

        for (String id : Ids("consumable")) {
            client.BuyConsumable(id);
            // Pay answers the store screen right after each buy, so only one buy is open at a
            // time.
            Pay(activity, isHuawei);
        }
        for (String id : Ids("nonconsumable")) {
            client.BuyNonConsumable(id);
            Pay(activity, isHuawei);
        }
        for (String id : Ids("subscription")) {
            client.BuySubscription(id);
            Pay(activity, isHuawei);
        }
        // The loop that follows drains every callback still queued, including buy results from the
        // server, until three seconds pass with none.
        client.RestorePurchases();
        while (game.Next(3) != null) ;

        System.out.println("The server got:");
        for (JSONObject request : server.ml_requests)
            System.out.println(request);
        server.Stop();
    }

    /**
     * "a,b" gives {"a", "b"}, and an unset or empty property gives no ids; split keeps spaces, so
     * "a, b" gives " b".
     */
    private static String[] Ids(String _property) {
        String ids = System.getProperty(_property, "");
        return ids.isEmpty() ? new String[0] : ids.split(",");
    }

    /* Android's part: the store's purchase screen answers. */
    private static void Pay(Activity _activity, boolean _isHuawei) {
        // The Google store posts its answer to the main looper, and idle runs that task now.
        if (!_isHuawei) {
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // Robolectric records the HuaweiActivity the client asked for instead of starting it, so
        // it is built by hand here.
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        HuaweiActivity activity = Robolectric.buildActivity(HuaweiActivity.class, intent).setup().get();
        Intent payIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(payIntent, Activity.RESULT_OK, payIntent);
    }
}
