/*
 * Part of the stub server (stand-in for the SDK's backend): its settings file, stubs/server/settings.json,
 * read from the project folder. Per channel id: the channel's name, the init switches it answers and its
 * short-term (SMS) and cash-card items.
 */
package com.belrevex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Settings {
    /** The global init switch of each wallet channel, and the channel's name. */
    private static final String[] WALLET_SWITCHES = {"showbp", "bluepay", "showcoda", "codapay", "showmol", "mol", "showxl", "xsolla",
        "showmd", "mycard", "showcapt", "catappult", "showpp", "paypal", "showpmh5", "payermaxh5", "showpgs", "pagsmile",
        "showig", "igamebuy", "showup", "unipin"};
    private final JsonObject channels;

    private Settings(JsonObject channels) {
        this.channels = channels;
    }

    static Settings load() {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "server", "settings.json"), StandardCharsets.UTF_8)) {
            return new Settings(JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("channels"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The channel with this id; any other id, or none, is refused. */
    public JsonObject channel(String id) {
        JsonObject channel = id == null ? null : channels.getAsJsonObject(id);
        if (channel == null) {
            throw new IllegalArgumentException("unknown channel id " + id);
        }
        return channel;
    }

    boolean offersShortTermOrCashcard(String channelId) {
        JsonObject items = items(channelId);
        return items.getAsJsonArray("shortTermItem").size() + items.getAsJsonArray("cashcard").size() > 0;
    }

    /** The channel's short-term and cash-card items, each list empty when the channel has none. */
    JsonObject items(String channelId) {
        JsonObject channel = channel(channelId);
        JsonObject items = new JsonObject();
        for (String list : new String[] {"shortTermItem", "cashcard"}) {
            items.add(list, channel.has(list) ? channel.get(list) : new JsonArray());
        }
        return items;
    }

    /**
     * The channel's pay channels: Google Play and those its init switches enable (wallet), and those
     * of its cash-card (codePay) and short-term (shorttermPay) items.
     */
    JsonObject payments(String channelId) {
        JsonObject init = channel(channelId).getAsJsonObject("init");
        JsonArray wallet = new JsonArray();
        wallet.add("google");
        for (int i = 0; i < WALLET_SWITCHES.length; i += 2) {
            if (init.has(WALLET_SWITCHES[i]) && init.get(WALLET_SWITCHES[i]).getAsBoolean()) {
                wallet.add(WALLET_SWITCHES[i + 1]);
            }
        }
        JsonObject items = items(channelId);
        JsonObject payments = new JsonObject();
        payments.add("wallet", wallet);
        payments.add("codePay", channelsOf(items.getAsJsonArray("cashcard")));
        payments.add("shorttermPay", channelsOf(items.getAsJsonArray("shortTermItem")));
        return payments;
    }

    private static JsonArray channelsOf(JsonArray items) {
        JsonArray channels = new JsonArray();
        for (JsonElement item : items) {
            if (!channels.contains(item.getAsJsonObject().get("payChannel"))) {
                channels.add(item.getAsJsonObject().get("payChannel"));
            }
        }
        return channels;
    }
}
