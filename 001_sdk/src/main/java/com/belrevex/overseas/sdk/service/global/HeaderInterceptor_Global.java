/*
 * Rewrites each request URL passed to injectTokenIntoUrl so that productId and channelId come from
 * BuildPackageInfo, replacing any value the service method supplied. When BelrevexChannelInfo
 * holds a user access token, it also replaces accessToken. It adds channel and channelUid only if
 * the original URL had none, so explicit arguments such as those of accessTokenLogin are kept.
 * Requests for one fixed productId and channelId pair also get client_area=internal.
 */
package com.belrevex.overseas.sdk.service.global;

import android.text.TextUtils;
import android.util.Log;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.interceptor.HeaderInterceptor;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * @Description：海外请求拦截
 */
public class HeaderInterceptor_Global extends HeaderInterceptor {
    @Override
    public Request injectTokenIntoUrl(Request originalRequest) {
        HttpUrl oldHlHttpUrl;
        HttpUrl newHlHttpUrl;
        oldHlHttpUrl = originalRequest.url();
        // Each parameter is removed before it is added, which keeps exactly one value. Without the
        // removal, a value passed by the caller would be sent alongside the packaged one.
        newHlHttpUrl = oldHlHttpUrl
                .newBuilder()
                .removeAllQueryParameters("productId")
                .addQueryParameter("productId", BuildPackageInfo.getInstance().getProductId() + "")
                .removeAllQueryParameters("channelId")
                .build();
        Log.d("fastaccess", "global channelId test:" + BuildPackageInfo.getInstance().getChannelId() + "");
        newHlHttpUrl = newHlHttpUrl.newBuilder().addQueryParameter("channelId", BuildPackageInfo.getInstance().getChannelId() + "").build();
        // 将token等用户信息放入url
        BelrevexChannelInfo belrevexChannelInfo = BelrevexChannelInfo.getInstance();
        if (belrevexChannelInfo != null && belrevexChannelInfo.getUserLoginInfo().getUser().getAccess_token() != null) {
            newHlHttpUrl = newHlHttpUrl
                    .newBuilder()
                    .removeAllQueryParameters("accessToken")
                    .addQueryParameter("accessToken", belrevexChannelInfo.getUserLoginInfo().getUser().getAccessToken())
                    .build();
            // These checks read the original URL, because the rebuilt URL never removes these
            // keys. An empty value counts as missing, so a present but empty channel still gets a
            // second channel value appended.
            if (TextUtils.isEmpty(oldHlHttpUrl.queryParameter("channel"))) {
                newHlHttpUrl = newHlHttpUrl
                        .newBuilder()
                        .addQueryParameter("channel", belrevexChannelInfo.getUserLoginInfo().getUser().getChannel())
                        .build();
            }
            if (TextUtils.isEmpty(oldHlHttpUrl.queryParameter("channelUid"))) {
                newHlHttpUrl = newHlHttpUrl
                        .newBuilder()
                        .addQueryParameter("channelUid", belrevexChannelInfo.getUserLoginInfo().getUser().getChannelUid())
                        .build();
            }
        }
        // Ids are compared as decimal strings, so both must match exactly for the extra parameter
        // to be added.
        if("362".equals(BuildPackageInfo.getInstance().getProductId()+"") && "3561".equals(BuildPackageInfo.getInstance().getChannelId()+"")){
            newHlHttpUrl = newHlHttpUrl.newBuilder().addQueryParameter("client_area","internal").build();
        }
        return originalRequest.newBuilder().url(newHlHttpUrl).build();
    }
}
