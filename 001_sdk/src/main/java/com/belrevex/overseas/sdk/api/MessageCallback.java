package com.belrevex.overseas.sdk.api;

/**
 * Receives a message that a web page hands back through its JavaScript bridge.
 */
public interface MessageCallback {
    void onMessage(String message);
}
