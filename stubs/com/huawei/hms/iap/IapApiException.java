// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status mc_status;

    public IapApiException(Status _status) {
        super("IAP status " + _status.getStatusCode());
        mc_status = _status;
    }

    public Status getStatus() {
        return mc_status;
    }

    public int getStatusCode() {
        return mc_status.getStatusCode();
    }
}
