/*
 * A callback pair: onNext receives an item and onError receives a BelrevexException.
 */
package com.belrevex.overseas.sdk.service.base;

import com.belrevex.overseas.sdk.service.BelrevexException;

public interface ObserverOnNextAndErrorListener<T> {
    void onNext(T item);
    void onError(BelrevexException e);
}
