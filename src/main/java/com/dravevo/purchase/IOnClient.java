/*
 * Buy and restore results come from ChannelPurchase's worker thread, not the main thread;
 * OnAddRestore comes once per restored product, before OnAddRestoreFinish.
 */
package com.dravevo.purchase;

/**
 * The game's callbacks. Failure codes and types: 0 consumable, 1 non-consumable, 2 subscription.
 */
public interface IOnClient {
    void OnYovoPurchase(boolean _isConnected);

    void OnCreateProductInfo(boolean _isDone);

    void OnBuySuccess(int _type, String _idProduct);

    void OnBuyFailed(int _type, String _idProduct);

    void OnAddRestore(int _type, String _idProduct, String _purchaseToken);

    void OnAddRestoreFinish(boolean _isDone);
}
