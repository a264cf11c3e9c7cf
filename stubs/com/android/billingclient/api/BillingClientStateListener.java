// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult _billingResult);

    void onBillingServiceDisconnected();
}
