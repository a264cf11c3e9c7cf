// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> ml_skus;
    String m_skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mc_params = new SkuDetailsParams();

        public Builder setSkusList(List<String> _skus) {
            mc_params.ml_skus = _skus;
            return this;
        }

        public Builder setType(String _skuType) {
            mc_params.m_skuType = _skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return mc_params;
        }
    }
}
