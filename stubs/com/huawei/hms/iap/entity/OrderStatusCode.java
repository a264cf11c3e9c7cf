// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

public interface OrderStatusCode {
    int ORDER_STATE_SUCCESS = 0;
    int ORDER_STATE_CANCEL = 60000;
    int ORDER_HWID_NOT_LOGIN = 60050;
    int ORDER_PRODUCT_OWNED = 60051;
    int ORDER_PRODUCT_NOT_OWNED = 60052;
}
