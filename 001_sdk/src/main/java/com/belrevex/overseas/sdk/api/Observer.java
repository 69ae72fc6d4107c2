/*
 * Receives a named event with its parameters, kept key-sorted in a TreeMap.
 */
package com.belrevex.overseas.sdk.api;

import java.util.TreeMap;

public interface Observer {
    void update(String eventName, TreeMap<String, String> arg);
}
