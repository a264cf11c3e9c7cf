/*
 * Single shared holder of the game's Activity, callbacks and server URL, which ChannelPurchase
 * reads for every request. Init overwrites all of these and must run before any request is sent.
 */
package com.dravevo.purchase;

import android.app.Activity;

import com.dravevo.purchase.client.PurchaseClient;
import com.dravevo.purchase.client.PurchaseClientGoogle;
import com.dravevo.purchase.client.PurchaseClientHuawei;

/**
 * The start: the game hands its Activity, its callbacks and its purchase server here, and gets
 * the store's client.
 */
public class YovoPurchase {

    private static YovoPurchase mc_instance = null;

    public Activity m_activity = null;
    public IOnClient mi_onClient = null;
    public String m_urlServer = null;
    public PurchaseClient mc_client = null;

    public static YovoPurchase getInstance() {
        if (mc_instance == null)
            mc_instance = new YovoPurchase();
        return mc_instance;
    }

    public PurchaseClient Init(Activity _activity, IOnClient _onClient, String _urlServer, boolean _isHuawei) {
        m_activity = _activity;
        mi_onClient = _onClient;
        m_urlServer = _urlServer;
        // Each Init builds a new client, so products registered on an earlier client are not
        // carried over.
        mc_client = _isHuawei ? new PurchaseClientHuawei() : new PurchaseClientGoogle();
        return mc_client;
    }
}
