/*
 * Part of the stub server (stand-in for the SDK's backend): the global API. Access endpoints under
 * access_open_api/ answer ReturnValue JSON; charge endpoints under charge_open_api/ answer plain maps
 * whose code "1" means yes. The SDK's interceptor puts the channel id in the query. A device that
 * logs in more often than its channel's verifyAfterLogins must pass the captcha (ticket and randstr).
 */
package com.belrevex.stub.server;

import static com.belrevex.stub.server.StubServer.either;
import static com.belrevex.stub.server.StubServer.json;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Supplier;

final class GlobalApi {

    static void register(StubServer server) {
        server.route("GET", "/access_open_api/login/getInitConfig.hl", r -> returnValue(() -> {
            JsonObject config = server.settings().channel(r.query("channelId")).getAsJsonObject("init").deepCopy();
            String udid = r.header("udid");
            config.add("loginInfo", udid == null ? new JsonObject() : server.store().accounts.getOrDefault(udid, new JsonObject()));
            return config.toString();
        }));
        server.route("GET", "/access_open_api/login/trialLogin2.hl", r -> returnValue(() -> {
            JsonObject channel = server.settings().channel(r.query("channelId"));
            String udid = r.query("udid");
            if (udid == null || udid.isEmpty()) {
                throw new IllegalArgumentException("udid is required");
            }
            Map<String, Integer> unverified = server.store().unverifiedLogins;
            if (r.query("ticket") != null && r.query("randstr") != null) {
                unverified.remove(udid);
            } else if (unverified.merge(udid, 1, Integer::sum) > channel.get("verifyAfterLogins").getAsInt()) {
                unverified.merge(udid, -1, Integer::sum);
                throw new VerifyLimit();
            }
            JsonObject login = server.store().login(udid);
            JsonObject account = server.store().accounts.get(udid);
            return json("uid", login.get("uid"), "accessToken", login.get("accessToken"), "nickName", account.get("account"),
                    "channel", channel.get("channel"), "extendInfo", json("logininfo", account.toString()));
        }));
        server.route("GET", "/charge_open_api/supportThirdPayShorttermOrCashcard.hl", r -> charge(
                () -> server.settings().offersShortTermOrCashcard(r.query("channelId"))
                        ? json("code", "1", "msg", "short-term or cash-card items offered")
                        : json("code", "0", "msg", "no short-term or cash-card items")));
        server.route("GET", "/charge_open_api/getThirdPartyPayment.hl",
                r -> either(() -> server.settings().payments(r.query("channelId")), reason -> new JsonObject()));
        server.route("GET", "/charge_open_api/shortTermItem.hl",
                r -> either(() -> server.settings().items(r.query("channelId")), reason -> new JsonObject()));
        server.route("GET", "/charge_open_api/{channel}_pre_order.hl", r -> charge(() -> {
            server.settings().channel(r.query("channelId"));
            JsonObject order = server.store().order(user(server, r), r.path("channel"), r.query("itemId"), r.query("amount"),
                    r.query("currency"), r.query("pay_type"), r.header("Host"));
            return json("code", "1", "msg", "order registered", "orderId", order.get("orderId"), "purchaseUrl", order.get("purchaseUrl"));
        }));
        server.route("GET", "/charge_open_api/google_consume.hl", r -> charge(() -> {
            server.store().payGoogle(user(server, r), r.query("orderId"), r.query("purchaseData"), r.query("dataSignature"));
            return json("code", "1", "msg", "purchase verified");
        }));
        server.route("POST", "/charge_open_api/validate_paypal.hl", r -> charge(() -> {
            server.store().payPaypal(user(server, r), r.query("orderId"), r.query("channelOrderId"), r.query("payerId"));
            return json("code", "1", "msg", "success");
        }));
    }

    /** The user of the request's access token. */
    private static long user(StubServer server, StubServer.Request r) {
        return Store.user(server.store().tokens.get(String.valueOf(r.query("accessToken"))), r.query("uid"));
    }

    /** A charge answer: the plain map of ok, or code "-1" with the reason. */
    private static Object charge(Supplier<Object> ok) {
        return either(ok, reason -> json("code", "-1", "msg", reason));
    }

    private static Object returnValue(Supplier<Object> value) {
        try {
            return json("code", "SUCCESS", "desc", "success", "value", value.get());
        } catch (VerifyLimit e) {
            return json("code", "SECRET_VERIFY_LIMIT", "desc", "too many logins from this device, verification needed");
        } catch (RuntimeException e) {
            return json("code", "PARAM_ERROR", "desc", String.valueOf(e.getMessage()));
        }
    }

    /** A login refused until the device passes the captcha. */
    private static final class VerifyLimit extends RuntimeException {
    }
}
