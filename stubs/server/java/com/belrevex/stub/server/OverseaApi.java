/*
 * Part of the stub server (stand-in for the SDK's backend): the oversea API under api/, answering
 * BelrevexResponse JSON (code 0 with data, else an error code and msg), and the BI collector under
 * tracking/. The SDK sends the channel id as the channelId header.
 */
package com.belrevex.stub.server;

import static com.belrevex.stub.server.StubServer.either;
import static com.belrevex.stub.server.StubServer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Supplier;

final class OverseaApi {

    static void register(StubServer server) {
        server.route("GET", "/api/public/user/{channel}/{id}/init", r -> response(() -> {
            JsonObject channel = server.settings().channel(r.path("id"));
            if (!channel.get("channel").getAsString().equals(r.path("channel"))) {
                throw new IllegalArgumentException("channel " + r.path("id") + " is not " + r.path("channel"));
            }
            JsonObject info = channel.getAsJsonObject("init").deepCopy();
            info.addProperty("clientIp", r.clientIp());
            return info;
        }));
        server.route("POST", "/api/public/user/trial", r -> response(() -> {
            JsonObject channel = server.settings().channel(r.header("channelId"));
            if (r.header("udid") == null) {
                throw new IllegalArgumentException("udid header is required");
            }
            JsonObject login = server.store().login(r.header("udid"));
            return json("uid", login.get("uid"), "access_token", login.get("accessToken"), "username", login.get("account"),
                    "device_id", login.get("udid"), "channel", channel.get("channel"));
        }));
        server.route("POST", "/api/finance/goods/supportThirdPayShorttermOrCashcard",
                r -> response(() -> server.settings().offersShortTermOrCashcard(r.header("channelId"))));
        server.route("POST", "/api/public/report/equipment/{type}", r -> response(() -> {
            server.settings().channel(r.header("channelId"));
            server.store().activations.add(json("type", Integer.parseInt(r.path("type")), "channelId", r.header("channelId"),
                    "udid", r.header("udid"), "zone_id", r.query("zone_id"), "server_id", r.query("server_id")));
            return String.valueOf(server.store().activations.size());
        }));
        server.route("POST", "/api/order/pre/{channel}/{id}", r -> response(() -> {
            server.settings().channel(r.path("id"));
            JsonObject order = server.store().order(user(server, r), r.path("channel"), r.query("item_id"), r.query("item_amount"),
                    r.query("currency"), r.query("pay_type"), r.header("Host"));
            return json("orderId", order.get("orderId"), "purchaseUrl", order.get("purchaseUrl"));
        }));
        server.route("POST", "/api/public/pay/google", r -> response(() -> {
            server.store().payGoogle(user(server, r), r.query("orderId"), r.query("purchaseData"), r.query("dataSignature"));
            return "purchase verified";
        }));
        server.route("POST", "/tracking/", r -> response(() -> {
            if (r.query("gameid") == null || r.query("metric") == null || r.query("metric").isEmpty()) {
                throw new IllegalArgumentException("gameid and metric are required");
            }
            JsonObject record = json("snid", r.query("snid"), "gameid", r.query("gameid"), "clientid", r.query("clientid"),
                    "ds", r.query("ds"), "metric", r.query("metric"));
            record.add("json", JsonParser.parseString(r.query("jsonString")).getAsJsonObject());
            server.store().biRecords.add(record);
            return record;
        }));
    }

    /** The account of the request's device. */
    private static long user(StubServer server, StubServer.Request r) {
        JsonObject account = server.store().accounts.get(String.valueOf(r.header("udid")));
        return Store.user(account == null ? null : account.get("uid").getAsLong(), r.query("uid"));
    }

    private static Object response(Supplier<Object> data) {
        return either(() -> json("code", 0, "msg", "success", "data", data.get()), reason -> json("code", 400, "msg", reason));
    }
}
