/*
 * Process-wide event bus built on one serialized PublishRelay, so send can be called from any
 * thread. Subscribers receive only events sent after they subscribe, filtered by the requested
 * type.
 */
package com.mimeren.basemodule;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.processors.PublishProcessor;

/**
 * description：主要用来传递信息使用的
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();
    private Relay<Object> bus = null;
    private PublishProcessor processor = null;

    private RxBus(){
        processor = PublishProcessor.create();
        bus = PublishRelay.create().toSerialized();
    }

    //单例RxBus
    public static RxBus getInstance(){
        return INSTANCE;
    }

    //提供了一个新的事件,根据类型进行分发
    public <T> Observable<T> toObservable(Class<T> tClass){
        // ofType also matches subclasses, so toObservable(Object.class) receives every event sent.
        return bus.ofType(tClass);
    }

    //发送一个新的事件
    public void send(Object o){
        bus.accept(o);
    }

}
