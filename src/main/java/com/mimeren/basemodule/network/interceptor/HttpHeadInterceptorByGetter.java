package com.mimeren.basemodule.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * HttpHeadInterceptor whose headers are asked from the getter on every request, so a header that
 * changes (such as a new token) is sent at once. Errors map to ApiException as there.
 */
public class HttpHeadInterceptorByGetter implements Interceptor {
    private final HeaderGetter mGetter;

    public HttpHeadInterceptorByGetter(HeaderGetter getter) {
        this.mGetter = getter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return new HttpHeadInterceptor(mGetter.getHeaders()).intercept(chain);
    }
}
