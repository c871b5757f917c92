/*
 * Keeps one process-wide registry of Retrofit service proxies, keyed by interface name. Callers
 * configure a RetrofitBuilder and pass service interfaces to its build method. For each interface,
 * the manager assembles an OkHttpClient from the builder's timeouts and its header, parameter,
 * custom and logging interceptors. It wraps that client in a Retrofit with an RxJava2 call adapter
 * and a Gson converter, then stores the created proxy. getService returns that proxy, and it
 * throws if no build has registered the interface. Parameters that are not joined into the URL are
 * stored in a map keyed by base URL.
 */
package com.mimeren.basemodule.network;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.mimeren.basemodule.network.interceptor.HeaderGetter;
import com.mimeren.basemodule.network.interceptor.HttpHeadInterceptor;
import com.mimeren.basemodule.network.interceptor.HttpHeadInterceptorByGetter;
import com.mimeren.basemodule.network.interceptor.UrlParamsInterceptor;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManger {
    /**
     * The key is the interface's fully qualified name, so building the same interface again
     * replaces the earlier proxy.
     */
    private Map<String, Object> apiServiceMap;

    /**
     * Created lazily on first use; a later build with the same base URL overwrites the earlier
     * parameter map.
     */
    private Map<String, Map<String, String>> mParams;

    private RetrofitManger() {
        apiServiceMap = new HashMap<>();
    }


    /**
     * Holder-class idiom: INSTANCE is created when RetrofitMangerHolder is first loaded, which the
     * JVM does once, under its class-initialization lock.
     */
    public static RetrofitManger getInstance() {
        return RetrofitMangerHolder.INSTANCE;
    }

    /**
     * Precondition: RetrofitBuilder.build was called with this class. The unchecked cast holds
     * because build stores, under each name, only the proxy Retrofit created for that same class.
     */
    public <T> T getService(Class<T> serviceClass) {
        if (!apiServiceMap.containsKey(serviceClass.getName())) {
            throw new RuntimeException("invoke BaseSdk.networkBuilder().build() before getService");
        }
        return (T) apiServiceMap.get(serviceClass.getName());
    }

    private static class RetrofitMangerHolder {
        public static final RetrofitManger INSTANCE = new RetrofitManger();
    }


    /**
     * 提供BODY级别的日志拦截器（日志输出为空实现）
     */
    HttpLoggingInterceptor providerHttpLoggingInterceptor() {
        // The logger discards every line, so BODY level still reads the bodies but prints nothing.
        HttpLoggingInterceptor.Logger logger = message -> {
        };
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    /**
     * 提供配置okHttpClient
     */
    OkHttpClient provideClient(HttpLoggingInterceptor interceptor) {
        // Standalone client with fixed timeouts of 10 s to connect and 20 s to read or write. Its
        // header interceptor gets a null map, so it adds no headers and only maps connection
        // failures and statuses of 300 or more to ApiException.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.proxy(Proxy.NO_PROXY);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.addInterceptor(new HttpHeadInterceptor(null));
        builder.addInterceptor(interceptor);
        builder.retryOnConnectionFailure(true);

        return builder.build();
    }

    <T> void build(RetrofitBuilder retrofitBuilder, Class<T> serviceClass) {
        // Each call builds its own OkHttpClient and Retrofit, so several interfaces passed to one
        // RetrofitBuilder.build get separate clients with identical settings.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(retrofitBuilder.connectTimeout, TimeUnit.SECONDS);
        builder.proxy(Proxy.NO_PROXY);
        builder.readTimeout(retrofitBuilder.readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(retrofitBuilder.writeTimeout, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added: static headers, then getter
        // headers, then URL params, then custom interceptors, and logging last.
        if (retrofitBuilder.headers != null && retrofitBuilder.headers.size() > 0) {
            builder.addInterceptor(new HttpHeadInterceptor(retrofitBuilder.headers));
        }
        if (retrofitBuilder.headerGetter != null) {
            builder.addInterceptor(new HttpHeadInterceptorByGetter(retrofitBuilder.headerGetter));
        }
        if (retrofitBuilder.params != null && retrofitBuilder.params.size() > 0) {
            // joinParamIntoUrl defaults to true, so parameters go to UrlParamsInterceptor unless
            // the caller switches it off.
            if (retrofitBuilder.joinParamIntoUrl) {
                builder.addInterceptor(new UrlParamsInterceptor(retrofitBuilder.params));
            } else {
                if (mParams == null) {
                    mParams = new HashMap<>(5);
                }
                mParams.put(retrofitBuilder.baseUrl, retrofitBuilder.params);
            }
        }

        if (retrofitBuilder.interceptors.size() != 0) {
            for (Interceptor interceptor :
                    retrofitBuilder.interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (retrofitBuilder.networkInterceptors.size() != 0) {
            for (Interceptor interceptor :
                    retrofitBuilder.networkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        // Added last among the application interceptors, so the logger sees the request after
        // every earlier interceptor has changed it.
        if (retrofitBuilder.log) {
            builder.addInterceptor(providerHttpLoggingInterceptor());
        }
        OkHttpClient client = builder.build();
        // baseUrl must be set on the builder, because Retrofit rejects a null or missing base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(retrofitBuilder.baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        T retrofitService = retrofit.create(serviceClass);
        apiServiceMap.put(serviceClass.getName(), retrofitService);
    }

    /**
     * Defaults: logging on, params joined into the URL, 20 s read and write timeouts, a 10 s
     * connect timeout, and no headers or interceptors.
     */
    public static class RetrofitBuilder {
        private String baseUrl;
        private boolean log = true;
        private Context context;
        private Map<String, String> headers;
        private Map<String, String> params;
        private boolean joinParamIntoUrl = true;
        private int readTimeout = 20;
        private int writeTimeout = 20;
        private int connectTimeout = 10;
        private List<Interceptor> interceptors = new ArrayList<>();
        private List<Interceptor> networkInterceptors = new ArrayList<>();
        private HeaderGetter headerGetter;

        public RetrofitBuilder(Context context) {
            // Only the application context is kept, so passing an Activity does not retain it.
            this.context = context.getApplicationContext();
        }

        public RetrofitBuilder log(boolean log) {
            this.log = log;
            return this;
        }

        public RetrofitBuilder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Creates the header map lazily. Mixing this with headers(Map) depends on order: headers
         * replaces everything added here, and a later header call writes into the caller's map.
         */
        public RetrofitBuilder header(String key, String value) {
            if (headers == null) {
                headers = new ArrayMap<>();
            }
            headers.put(key, value);
            return this;
        }

        public RetrofitBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RetrofitBuilder headersGetter(HeaderGetter getter) {
            this.headerGetter = getter;
            return this;
        }


        /**
         * Uses the same lazy map as header; params(Map) likewise replaces entries added here, and
         * later param calls write into the supplied map.
         */
        public RetrofitBuilder param(String key, String value) {
            if (params == null) {
                params = new ArrayMap<>();
            }
            params.put(key, value);
            return this;
        }

        public RetrofitBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RetrofitBuilder joinParamsIntoUrl(boolean joinParamIntoUrl) {
            this.joinParamIntoUrl = joinParamIntoUrl;
            return this;
        }

        /**
         * The value is in seconds, because build passes TimeUnit.SECONDS.
         */
        public RetrofitBuilder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public RetrofitBuilder writeTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public RetrofitBuilder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public RetrofitBuilder addInterceptor(Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public RetrofitBuilder addNetworkInterceptor(Interceptor interceptor) {
            this.networkInterceptors.add(interceptor);
            return this;
        }

        /**
         * Registers each given interface with these settings; an empty argument list does nothing.
         */
        public <T> void build(Class<T>... serviceClass) {
            if (serviceClass.length <= 0) {
                return;
            }
            for (Class<T> aClass : serviceClass) {
                RetrofitManger.getInstance().build(this, aClass);
            }
        }
    }

}
