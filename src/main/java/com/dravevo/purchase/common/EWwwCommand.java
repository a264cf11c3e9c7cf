/*
 * name() is sent as the request's "command", so names must stay as spelled.
 */
package com.dravevo.purchase.common;

public enum EWwwCommand {
    _BUY_PURCHASED,
    _RERSTORE_PURCHASES,
    _SHOW_PURCHASE
}
