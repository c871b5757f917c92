package com.mimeren.basemodule.network.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Appends the fixed params to the query of every request URL. Entries with an empty key are
 * skipped; a null value is sent as an empty one.
 */
public class UrlParamsInterceptor implements Interceptor {
    private final Map<String, String> mParams;

    public UrlParamsInterceptor(Map<String, String> params) {
        this.mParams = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mParams == null || mParams.isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey())) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return chain.proceed(request.newBuilder().url(urlBuilder.build()).build());
    }
}
