// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult _result);
}
