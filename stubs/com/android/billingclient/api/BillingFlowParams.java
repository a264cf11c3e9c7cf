// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails mc_skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mc_params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails _skuDetails) {
            mc_params.mc_skuDetails = _skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return mc_params;
        }
    }
}
