/*
 * Reports a Facebook share's outcome: success with a URL, cancel, or error.
 */
package com.belrevex.overseas.sdk.api;

public interface FacebookShareCallback {
    void onSuccess(String url);
    void onCancel();
    void onError(String msg);
}
