// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
