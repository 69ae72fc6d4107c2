/*
 * Part of the stub server (stand-in for the SDK's backend): its settings file, stubs/server/settings.json,
 * read from the project folder. Per channel id: the channel's name, the init switches it answers and its
 * short-term (SMS) and cash-card items.
 */
package com.belrevex.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Settings {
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
        JsonObject channel = channel(channelId);
        for (String items : new String[] {"shortTermItem", "cashcard"}) {
            if (channel.has(items) && channel.getAsJsonArray(items).size() > 0) {
                return true;
            }
        }
        return false;
    }
}
