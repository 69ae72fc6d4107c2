/*
 * Payment outcome callback: success with no data, or failure message.
 */
package com.belrevex.overseas.sdk.api;

public interface PayCallback {
    void onSuccess();
    void onFail(String msg);
}
