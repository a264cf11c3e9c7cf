// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status mc_status;

    public PurchaseIntentResult(Status _status) {
        mc_status = _status;
    }

    public Status getStatus() {
        return mc_status;
    }
}
