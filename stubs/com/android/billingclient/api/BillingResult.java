// Stand-in for Google Play Billing 3.x (not served by a registry here): only the members this library calls.
package com.android.billingclient.api;

public class BillingResult {
    private final int m_responseCode;

    BillingResult(int _responseCode) {
        m_responseCode = _responseCode;
    }

    public int getResponseCode() {
        return m_responseCode;
    }
}
