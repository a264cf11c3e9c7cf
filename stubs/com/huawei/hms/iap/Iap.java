// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    /**
     * The activity is ignored here, though the HMS client is created for it.
     */
    public static IapClient getIapClient(Activity _activity) {
        return new IapClient();
    }
}
