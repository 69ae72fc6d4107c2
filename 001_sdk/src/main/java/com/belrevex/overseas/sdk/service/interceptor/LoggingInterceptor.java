/*
 * Wraps each call in two debug log lines: one before sending, and one after the response with its
 * status code and elapsed milliseconds.
 */
package com.belrevex.overseas.sdk.service.interceptor;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the code and time of its response.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        LogUtil.print("request: " + request.method() + " " + request.url());
        // If proceed throws, the exception passes through and no response line is logged.
        Response response = chain.proceed(request);
        LogUtil.print("response: " + response.code() + " " + request.url() + " in " + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}
