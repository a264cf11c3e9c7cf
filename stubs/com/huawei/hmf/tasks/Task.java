// Stand-in for Huawei HMS IAP (not served by a registry here): only the members this library calls.
// A task is complete when it is returned, and runs each listener at once.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final TResult m_result;
    private final Exception m_exception;

    public Task(TResult _result, Exception _exception) {
        m_result = _result;
        m_exception = _exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> _listener) {
        if (m_exception == null)
            _listener.onSuccess(m_result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener _listener) {
        if (m_exception != null)
            _listener.onFailure(m_exception);
        return this;
    }
}
