/*
 * Each request first passes through injectTokenIntoUrl, which returns it unchanged here, then
 * receives every entry of AccessHttpService's shared header map before going down the chain.
 */
package com.belrevex.overseas.sdk.service.interceptor;

import com.belrevex.overseas.sdk.util.AccessHttpService;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the SDK's request headers to every request. A subclass may rewrite the URL first.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = injectTokenIntoUrl(chain.request()).newBuilder();
        for (Map.Entry<String, String> header : AccessHttpService.getHeaders().entrySet()) {
            // Entries with a null key or value are skipped, because OkHttp's header builder
            // rejects nulls.
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(builder.build());
    }

    public Request injectTokenIntoUrl(Request originalRequest) {
        return originalRequest;
    }
}
