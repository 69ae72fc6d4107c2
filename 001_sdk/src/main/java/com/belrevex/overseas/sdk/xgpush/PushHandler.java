/*
 * Acts as a dynamic proxy handler for push results: every proxied call logs its first argument and
 * returns null.
 */
package com.belrevex.overseas.sdk.xgpush;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * APP信鸽推送Handler处理
 */
public class PushHandler implements InvocationHandler {

    PushCallback mPushCallback = null;

    public PushHandler(PushCallback pushCallback) {
        mPushCallback = pushCallback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Expects a non-null first argument, so a call with no arguments or a null first argument
        // throws here.
        LogUtil.print("信鸽应推送结果:" + args[0].toString());
        return null;
    }
}
