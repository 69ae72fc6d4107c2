package com.belrevex.overseas.sdk.xgpush;

/**
 * Push registration result (push is deprecated; nothing is delivered any more).
 */
public interface PushCallback {
}
