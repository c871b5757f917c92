/*
 * Holds process-wide SDK state: the application Context and a list of CommonListener callbacks.
 * init0 must run first, because it stores the context and creates the list. init then installs an
 * RxJava subscribe hook, initializes toasts and registers a connectivity receiver. The receiver,
 * sendTokenInvalid and sendLoadUserSuccess each pass one event to every registered listener, in
 * the order the listeners were added.
 */
package com.mimeren.basemodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mimeren.basemodule.listener.CommonListener;
import com.mimeren.basemodule.network.ObservableSubscribeHooker;
import com.mimeren.basemodule.network.RetrofitManger;
import com.mimeren.basemodule.utils.ToastUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

public class BaseSdk {

    /**
     * Application context, assigned only by init0 and null until then; networkBuilder checks it
     * before building.
     */
    private static Context context;

    public static void init0(Context context) {
        BaseSdk.context = context.getApplicationContext();
        // Each call creates a fresh list, so calling init0 a second time drops every listener
        // added before it.
        listeners = new ArrayList<>();
    }

    /**
     * Does not need init0 to run. Until the listener list exists, the receiver and the send
     * methods just skip notification.
     */
    public static void init(Context context) {
        //监听rx的返回字段
        RxJavaPlugins.setOnObservableSubscribe((observable, observer) -> new ObservableSubscribeHooker<>(observer));

        //初始化toast
        ToastUtils.init(context);
        //启动监听网络
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the given context and not unregistered in this class, so
        // it fires on every connectivity change broadcast for the life of that context.
        context.registerReceiver(new NetworkReceiver(),filter);
    }

    public static RetrofitManger.RetrofitBuilder networkBuilder() {
        // Only init0 sets context, so this branch throws until init0 has run.
        if(context != null) {
            return new RetrofitManger.RetrofitBuilder(context);
        }else {
            throw new NullPointerException("context is null, please invoke init(context) before");
        }
    }

    /** commonListener 列表 **/
    private static List<CommonListener> listeners;

    public static void addCommonListener(CommonListener listener) {
        // listeners is null until init0 runs, and the resulting NullPointerException is rethrown
        // as a RuntimeException. Duplicates are not filtered, so a listener added twice is
        // notified twice per event.
        try {
            listeners.add(listener);
        }catch (Exception e) {
            throw new RuntimeException("invoke BaseSdk.init(app) before set this listener");
        }
    }

    public static void removeCommonListener(CommonListener listener) {
        try {
            listeners.remove(listener);
        }catch (Exception e) {
            throw new RuntimeException("invoke BaseSdk.init(app) before set this listener");
        }
    }

    static class NetworkReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the receiver's own context, not the stored one. Both branches do nothing
            // while no listener is registered.
            if(isNetworkConnected(context)){
                if(listeners != null && listeners.size() > 0){
                    for(CommonListener listener : listeners){
                        listener.networkAvailable();
                    }
                }
            }else{
                if(listeners != null && listeners.size() > 0){
                    for(CommonListener listener : listeners){
                        listener.networkLost();
                    }
                }
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // returns the active network's isAvailable flag.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 登录失效
     */
    public static void sendTokenInvalid(String apiCode) {
        if(listeners != null && listeners.size() > 0){
            for(CommonListener listener : listeners){
                listener.loginInvalid(apiCode);
            }
        }
    }

    /**
     * 成功loading到user
     */
    public static void sendLoadUserSuccess() {
        if(listeners != null && listeners.size() > 0){
            for(CommonListener listener : listeners){
                listener.loadUserSuccess();
            }
        }
    }

}
