/*
 * Part of the stub server (stand-in for the SDK's backend): what it holds in memory while it runs.
 */
package com.belrevex.stub.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Store {
    /** The account of each device id (udid), as the global init's loginInfo shows it. */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Records the BI collector took, in order. */
    public final List<JsonObject> biRecords = new CopyOnWriteArrayList<>();
    /** Activations (equipment reports) in order. */
    public final List<JsonObject> activations = new CopyOnWriteArrayList<>();
    /** The uid that each access token was issued to. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** Logins of each device since it last passed the captcha. */
    final Map<String, Integer> unverifiedLogins = new ConcurrentHashMap<>();
    private long lastUid = 10000;

    /** The device's account, made at its first login, with a fresh access token. */
    synchronized JsonObject login(String udid) {
        JsonObject account = accounts.computeIfAbsent(udid, device -> StubServer.json("uid", ++lastUid, "account", "guest" + lastUid, "udid", device));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("uid").getAsLong());
        JsonObject login = account.deepCopy();
        login.addProperty("accessToken", token);
        return login;
    }
}
