/*
 * OkHttp interceptor that re-sends a request while its response is not 2xx, up to maxRetry extra
 * attempts.
 */
package com.belrevex.overseas.sdk.service.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryIntercepter implements Interceptor {
    public int maxRetry;//最大重试次数
    private static final String GOOGLE_VALIDATE_URL = "http://oversea.example/api/public/pay/google";
    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int retryNum = 0;//假如设置为3次重试的话，则
        // 最大可能执行4次（默认执行1次,如果检测失败则执行3次)，所以retryNum的起始值为0
        Request request = chain.request();
        String url = request.url().toString();
        Response response = chain.proceed(request);

        // With maxRetry 3 this loop runs at most three times, so four calls in all. An IOException
        // from proceed is not caught, so network failures leave without a retry.
        while (!response.isSuccessful() && retryNum < maxRetry) {
            retryNum++;
            Log.i("url retry", url + " retryNum="+retryNum);
            // The failed response is closed before the next proceed so its body is released.
            response.close();
            response=chain.proceed(request);
        }
        return response;
    }
}
