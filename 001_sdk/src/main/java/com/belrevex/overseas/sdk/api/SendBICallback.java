package com.belrevex.overseas.sdk.api;

public interface SendBICallback {
    /**
     * Gets the collector's response body, or the failure message.
     */
    void onSendBIResult(String result);
}
