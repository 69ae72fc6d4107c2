package com.belrevex.overseas.sdk.service.global;

import android.webkit.JavascriptInterface;

import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.util.LogUtil;

/**
 * The verification page's bridge ("jsContext"): the page posts its result here.
 */
public class JsBridge {

    private final MessageCallback messageCallback;

    public JsBridge(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        LogUtil.print("jsContext.postMessage: " + message);
        if (messageCallback != null) {
            messageCallback.onMessage(message);
        }
    }
}
