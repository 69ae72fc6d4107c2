/*
 * Stand-in for the Adjust SDK's event (see Adjust): the event token and its callback parameters.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    public final String token;
    public final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
