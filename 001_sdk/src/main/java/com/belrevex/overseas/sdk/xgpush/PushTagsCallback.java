package com.belrevex.overseas.sdk.xgpush;

/**
 * Push tag query result (push is deprecated; nothing is delivered any more).
 */
public interface PushTagsCallback {
}
