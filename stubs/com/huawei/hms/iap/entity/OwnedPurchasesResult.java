// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> ml_inAppPurchaseData;

    public OwnedPurchasesResult(List<String> _inAppPurchaseData) {
        ml_inAppPurchaseData = _inAppPurchaseData;
    }

    public List<String> getInAppPurchaseDataList() {
        return ml_inAppPurchaseData;
    }
}
