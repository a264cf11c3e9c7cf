// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String m_purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mc_params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String _purchaseToken) {
            mc_params.m_purchaseToken = _purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return mc_params;
        }
    }
}
