package com.fenvolin.feelike.net;

import com.mimeren.basemodule.network.ApiException;
import com.mimeren.basemodule.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * <pre>
 * desc   : 接口请求的订阅者
 * </pre>
 * A failed BaseResult is turned into an ApiException carrying its status and message and sent to
 * onError, the same way autoProcess() does it, unless process() returns true: then every result,
 * failed or not, goes to onResult.
 */
public abstract class ApiObservable<T> implements Observer<T> {

    protected abstract void onResult(T t);

    /**
     * Return true when onResult handles failed results itself.
     */
    public boolean process() {
        return false;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (!process() && t instanceof BaseResult && !((BaseResult<?>) t).isSuccess()) {
            BaseResult<?> result = (BaseResult<?>) t;
            onError(new ApiException(result.getStatus() == null ? ApiException.CODE_NORMAL : result.getStatus(),
                    result.getMessage()));
            return;
        }
        onResult(t);
    }

    /**
     * Shows the message of an ApiException, which is the server's or the network's own text.
     * Other errors are only printed.
     */
    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            ToastUtils.showToast(e.getMessage());
        } else {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
    }
}
