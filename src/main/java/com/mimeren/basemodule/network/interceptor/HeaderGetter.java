/*
 * Supplies the header map that RetrofitManger hands to HttpHeadInterceptorByGetter.
 */
package com.mimeren.basemodule.network.interceptor;

import java.util.Map;

public interface HeaderGetter {
    Map<String, String> getHeaders();
}
