/*
 * Acts as a dynamic proxy handler for push tag queries: every proxied call logs its first argument
 * and returns null.
 */
package com.belrevex.overseas.sdk.xgpush;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * APP信鸽推送Tags处理
 *
 */
public class PushTagsHandler implements InvocationHandler {

    PushTagsCallback mPushTagsCallback = null;

    public PushTagsHandler(PushTagsCallback pushTagsCallback) {
        mPushTagsCallback = pushTagsCallback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        LogUtil.print("信鸽标签查询:" + args[0].toString());

        // Returning null suits only void or reference return types; a proxied method returning a
        // primitive makes the proxy throw NullPointerException.
        return null;
    }
}
