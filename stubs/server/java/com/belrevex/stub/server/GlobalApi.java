/*
 * Part of the stub server (stand-in for the SDK's backend): the global API. Access endpoints under
 * access_open_api/ answer ReturnValue JSON; charge endpoints under charge_open_api/ answer plain maps
 * whose code "1" means yes. The SDK's interceptor puts the channel id in the query.
 */
package com.belrevex.stub.server;

import static com.belrevex.stub.server.StubServer.either;
import static com.belrevex.stub.server.StubServer.json;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

final class GlobalApi {

    static void register(StubServer server) {
        server.route("GET", "/access_open_api/login/getInitConfig.hl", r -> returnValue(() -> {
            JsonObject config = server.settings().channel(r.query("channelId")).getAsJsonObject("init").deepCopy();
            String udid = r.header("udid");
            config.add("loginInfo", udid == null ? new JsonObject() : server.store().accounts.getOrDefault(udid, new JsonObject()));
            return config.toString();
        }));
        server.route("GET", "/charge_open_api/supportThirdPayShorttermOrCashcard.hl", r -> either(
                () -> server.settings().offersShortTermOrCashcard(r.query("channelId"))
                        ? json("code", "1", "msg", "short-term or cash-card items offered")
                        : json("code", "0", "msg", "no short-term or cash-card items"),
                reason -> json("code", "-1", "msg", reason)));
    }

    private static Object returnValue(Supplier<Object> value) {
        return either(() -> json("code", "SUCCESS", "desc", "success", "value", value.get()),
                reason -> json("code", "PARAM_ERROR", "desc", reason));
    }
}
