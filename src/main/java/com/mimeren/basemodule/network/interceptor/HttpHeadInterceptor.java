/*
 * Adds configured headers to each request, then proceeds and turns failures into ApiException.
 * Connection, timeout, socket and unknown-host errors get the class's fixed codes and a
 * user-facing message. A response with status 300 or more is closed and rethrown with its HTTP
 * status as the code, so only statuses below 300 reach the caller.
 */
package com.mimeren.basemodule.network.interceptor;

import android.text.TextUtils;

import com.mimeren.basemodule.network.ApiException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpHeadInterceptor implements Interceptor {
    /**
     * May be null, as provideClient passes; then no headers are added.
     */
    private Map<String, String> mHeaders;

    public HttpHeadInterceptor(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Response response;
        //业务header
        if (mHeaders != null && mHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()
                    ) {
                // Entries with an empty key or value are skipped. addHeader appends, so an
                // existing header with the same name stays alongside the new one.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        // ConnectException is a subclass of SocketException, so its clause must stay ahead of the
        // SocketException clause to keep its own code.
        try {
            Request build = builder.build();
            response = chain.proceed(build);
        } catch (ConnectException e) {
            throw new ApiException(ApiException.CODE_CONNECT_EXCEPTION, "网络连接异常，请检查网络！");
        } catch (ConnectTimeoutException e) {
            throw new ApiException(ApiException.CODE_CONNECT_TIME_OUT, "网络连接超时，请稍后重试！");
        } catch (SocketTimeoutException | SocketException e) {
            throw new ApiException(ApiException.CODE_CONNECT_TIME_OUT, "网络连接超时，请稍后重试！");
        } catch (UnknownHostException e) {
            throw new ApiException(ApiException.CODE_UNkNOW_HOST_EXCEPTION, "网络连接异常，请检查网络！");
        }
        int code = response.code();
        if (code >= 300) {
            // Closing first releases the body and connection, and the status stays readable
            // afterwards; for example, a 404 throws ApiException with code 404.
            response.close();
            throw new ApiException(response.code(), response.message());
        }
        return response;
    }
}
