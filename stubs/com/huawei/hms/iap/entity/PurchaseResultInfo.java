// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int m_returnCode;
    private final String m_inAppPurchaseData;
    private final String m_inAppDataSignature;

    public PurchaseResultInfo(int _returnCode, String _inAppPurchaseData, String _inAppDataSignature) {
        m_returnCode = _returnCode;
        m_inAppPurchaseData = _inAppPurchaseData;
        m_inAppDataSignature = _inAppDataSignature;
    }

    public int getReturnCode() {
        return m_returnCode;
    }

    public String getInAppPurchaseData() {
        return m_inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return m_inAppDataSignature;
    }
}
