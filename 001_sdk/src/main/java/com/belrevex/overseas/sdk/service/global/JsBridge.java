package com.belrevex.overseas.sdk.service.global;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.util.LogUtil;

/**
 * The verification page's bridge ("jsContext"): the page posts its result here, and it is handed
 * on on the main thread.
 */
public class JsBridge {

    private final MessageCallback messageCallback;

    public JsBridge(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        LogUtil.print("jsContext.postMessage: " + message);
        if (messageCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    messageCallback.onMessage(message);
                }
            });
        }
    }
}
