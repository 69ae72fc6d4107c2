/*
 * Declares an event source that Observer instances can be registered with.
 */
package com.belrevex.overseas.sdk.api;

public interface Subject {
    void addObserver(Observer observer);
}
