/*
 * Receives a request's outcome: a success entity, a failure code with its message, or a throwable.
 */
package com.mimeren.basemodule.network;

public interface YRequestCallback<T> {
    void onSuccess(T entity);

    void onFailed(int code, String msg);

    void onException(Throwable t);
}
