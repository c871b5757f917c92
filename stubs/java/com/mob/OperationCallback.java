// Stand-in for the MobTech SDK core's operation callback.
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(Throwable t);
}
