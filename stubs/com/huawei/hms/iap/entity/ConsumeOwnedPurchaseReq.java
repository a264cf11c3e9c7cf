// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String m_purchaseToken;

    public void setPurchaseToken(String _purchaseToken) {
        m_purchaseToken = _purchaseToken;
    }

    public String getPurchaseToken() {
        return m_purchaseToken;
    }

    /**
     * Ignored in this stub; HMS sends the challenge with the consume request.
     */
    public void setDeveloperChallenge(String _developerChallenge) {
    }
}
