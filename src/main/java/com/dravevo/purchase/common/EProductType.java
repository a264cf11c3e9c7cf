/*
 * GetIndex is the ordinal minus one: _SUBSCRIPTION, ordinal 3, gives 2. Reordering the constants
 * changes every code sent.
 */
package com.dravevo.purchase.common;

public enum EProductType {
    _NONE,
    _CONSUMABLE,
    _NON_CONSUMABLE,
    _SUBSCRIPTION;

    /* 0 consumable, 1 non-consumable, 2 subscription (also Huawei's price types), -1 none */
    public static int GetIndex(EProductType _type) {
        return _type.ordinal() - 1;
    }
}
