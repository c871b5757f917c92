package com.mimeren.basemodule.network;

import android.os.Handler;
import android.os.Looper;

import com.mimeren.basemodule.BaseSdk;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Wraps every Observable subscriber (see BaseSdk.init) and watches what passes through: a result
 * whose getStatus() is TOKEN_INVALID_CODE, or an ApiException with that code (an HTTP 401, or a
 * failed result turned into an exception), reports the login as invalid through
 * BaseSdk.sendTokenInvalid with the result's message, on the main thread. Everything is passed on
 * unchanged.
 */
public class ObservableSubscribeHooker<T> implements Observer<T> {

    /** status / HTTP code meaning the token is no longer valid */
    public static final int TOKEN_INVALID_CODE = 401;

    /** each stage of a chain sees the same item; it is reported once */
    private static WeakReference<Object> lastReported = new WeakReference<>(null);
    private static final Map<Class<?>, Method[]> STATUS_METHODS = new ConcurrentHashMap<>();
    private static final Method[] NONE = new Method[0];

    private final Observer<? super T> observer;

    public ObservableSubscribeHooker(Observer<? super T> observer) {
        this.observer = observer;
    }

    @Override
    public void onSubscribe(Disposable d) {
        observer.onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        if (t != null) {
            checkResult(t);
        }
        observer.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException && ((ApiException) e).getCode() == TOKEN_INVALID_CODE) {
            report(e, e.getMessage());
        }
        observer.onError(e);
    }

    @Override
    public void onComplete() {
        observer.onComplete();
    }

    /**
     * Reads getStatus() and getMessage() of a result object, when its class has them.
     */
    private static void checkResult(Object result) {
        Method[] methods = STATUS_METHODS.get(result.getClass());
        if (methods == null) {
            methods = findStatusMethods(result.getClass());
            STATUS_METHODS.put(result.getClass(), methods);
        }
        if (methods.length == 0) {
            return;
        }
        try {
            Object status = methods[0].invoke(result);
            if (status instanceof Number && ((Number) status).intValue() == TOKEN_INVALID_CODE) {
                Object message = methods[1].invoke(result);
                report(result, message == null ? null : message.toString());
            }
        } catch (Exception ignored) {
            // not a result object after all
        }
    }

    private static Method[] findStatusMethods(Class<?> clazz) {
        try {
            Method status = clazz.getMethod("getStatus");
            Method message = clazz.getMethod("getMessage");
            if (Number.class.isAssignableFrom(status.getReturnType()) || status.getReturnType() == int.class) {
                return new Method[]{status, message};
            }
        } catch (NoSuchMethodException ignored) {
            // no status field
        }
        return NONE;
    }

    private static synchronized void report(Object item, String message) {
        if (lastReported.get() == item) {
            return;
        }
        lastReported = new WeakReference<>(item);
        new Handler(Looper.getMainLooper()).post(() -> BaseSdk.sendTokenInvalid(message));
    }
}
