/*
 * Part of the stub server (stand-in for the SDK's backend): what it holds in memory while it runs (accounts, orders,
 * BI records, activations) and the rules of logging in and paying.
 */
package com.belrevex.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
    /** Orders by the id this server gave them: uid, channel, itemId, amount, currency, payType, purchaseUrl, paid. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private long lastUid = 10000;
    private long lastOrder = 500000;

    /** The device's account, made at its first login, with a fresh access token. */
    synchronized JsonObject login(String udid) {
        JsonObject account = accounts.computeIfAbsent(udid, device -> StubServer.json("uid", ++lastUid, "account", "guest" + lastUid, "udid", device));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("uid").getAsLong());
        JsonObject login = account.deepCopy();
        login.addProperty("accessToken", token);
        return login;
    }

    /** The logged-in user's uid; a uid that the request names must be that one. */
    static long user(Long loggedIn, String named) {
        if (loggedIn == null || named != null && !named.equals(loggedIn.toString())) {
            throw new IllegalArgumentException("not the logged-in user");
        }
        return loggedIn;
    }

    /** A new unpaid order of the user, with its purchase page on the host that the request reached. */
    synchronized JsonObject order(long uid, String channel, String itemId, String amount, String currency, String payType, String host) {
        String id = String.valueOf(++lastOrder);
        JsonObject order = StubServer.json("orderId", id, "uid", uid, "channel", channel, "itemId", itemId, "amount", amount,
                "currency", currency, "payType", payType, "purchaseUrl", "http://" + host + "/pay/" + id, "paid", false);
        orders.put(id, order);
        return order;
    }

    /**
     * Pays the user's Google order with a purchase signed as Google Play signs (see signature) for this order
     * (its obfuscated account id) and the order's item. The SDK sends both URL-encoded.
     */
    synchronized void payGoogle(long uid, String orderId, String encodedPurchase, String encodedSignature) {
        JsonObject order = unpaid(uid, orderId, "google");
        String purchaseData = URLDecoder.decode(encodedPurchase, StandardCharsets.UTF_8);
        String signature = URLDecoder.decode(encodedSignature, StandardCharsets.UTF_8);
        if (!signature(purchaseData).equals(signature)) {
            throw new IllegalArgumentException("the purchase's signature is wrong");
        }
        JsonObject purchase = JsonParser.parseString(purchaseData).getAsJsonObject();
        if (!orderId.equals(purchase.get("obfuscatedAccountId").getAsString()) || !purchase.get("productId").equals(order.get("itemId"))) {
            throw new IllegalArgumentException("the purchase is not of order " + orderId + "'s item");
        }
        paid(order, "purchaseData", purchaseData, "dataSignature", signature);
    }

    /** Pays the user's PayPal order with the approved PayPal order and payer. */
    synchronized void payPaypal(long uid, String orderId, String paypalOrderId, String payerId) {
        if (paypalOrderId == null || payerId == null) {
            throw new IllegalArgumentException("PayPal order and payer are required");
        }
        paid(unpaid(uid, orderId, "paypal"), "paypalOrderId", paypalOrderId, "payerId", payerId);
    }

    private JsonObject unpaid(long uid, String orderId, String channel) {
        JsonObject order = orders.get(String.valueOf(orderId));
        if (order == null || order.get("uid").getAsLong() != uid || !order.get("channel").getAsString().equals(channel)) {
            throw new IllegalArgumentException("no " + channel + " order " + orderId + " of this user");
        }
        if (order.get("paid").getAsBoolean()) {
            throw new IllegalArgumentException("order " + orderId + " was paid before");
        }
        return order;
    }

    /**
     * The signature of a Google Play purchase's original JSON: Base64 (standard, padded) of HmacSHA256 over its
     * UTF-8 bytes, keyed with the key that this game shares with Google Play.
     */
    public static String signature(String purchaseData) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("belrevex-play-billing-stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(purchaseData.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void paid(JsonObject order, String... proof) {
        order.addProperty("paid", true);
        for (int i = 0; i < proof.length; i += 2) {
            order.addProperty(proof[i], proof[i + 1]);
        }
    }

    /** The plain page at an order's purchaseUrl: it shows the order and takes no payment. */
    String purchasePage(String orderId) {
        JsonObject order = orders.get(orderId);
        StringBuilder text = new StringBuilder(order == null ? "No order " + orderId : "Order " + orderId);
        for (String field : order == null ? new String[0] : new String[] {"itemId", "amount", "currency", "channel", "paid"}) {
            text.append(", ").append(field).append(": ").append(order.has(field) ? order.get(field).getAsString() : "-");
        }
        return "<html><body><p>" + text.toString().replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }
}
