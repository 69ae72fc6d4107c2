/*
 * Part of the stub server (stand-in for the SDK's backend): what it holds in memory while it runs.
 */
package com.belrevex.stub.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Store {
    /** The account of each device id (udid), as the global init's loginInfo shows it. */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Records the BI collector took, in order. */
    public final List<JsonObject> biRecords = new CopyOnWriteArrayList<>();
    /** Activations (equipment reports) in order. */
    public final List<JsonObject> activations = new CopyOnWriteArrayList<>();
}
