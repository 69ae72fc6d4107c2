/*
 * Turns a raw event name and argument map into a channel-specific report, leaving the per-channel
 * rules to subclasses. update renames the event, copies the arguments, lets the subclass add extra
 * ones for events it knows, and keeps only whitelisted, non-empty arguments under their renamed
 * keys. It then optionally shows and logs the result before calling reportEvent.
 */
package com.belrevex.overseas.sdk.observer;

import android.text.TextUtils;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.Observer;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class AbstractObserver implements Observer {
    @Override
    public void update(String eventName, TreeMap<String, String> arg) {

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        String convertedEventName = convertEventArgName(eventName);

        TreeMap<String, String> eventArgMap = new TreeMap<>();

        // The copy keeps putExtraData from changing the caller's map.
        TreeMap<String, String> extendEventArgMap;
        if (arg != null) {
            extendEventArgMap = new TreeMap<>(arg);
        } else {
            extendEventArgMap = new TreeMap<>();
        }

        // Extras are added before filtering, so they pass through the same whitelist as the
        // caller's arguments.
        if (isSdkEvent(convertedEventName)) {
            putExtraData(convertedEventName, extendEventArgMap);
        }

        for (String argName : extendEventArgMap.keySet()) {
            // The event name here is already converted, while the argument name is still the raw
            // one.
            if (hasEventArg(convertedEventName, argName)) {
                String value = extendEventArgMap.get(argName);

                if (!TextUtils.isEmpty(value)) {
                    // Null or empty values are dropped here, which is how unset extras disappear;
                    // two raw names that convert to the same key collide, and because TreeMap
                    // iterates in sorted order, the later-sorting raw name's value wins.
                    eventArgMap.put(convertEventArgName(argName), value);
                }
            }
        }

        // Runs only when a game Activity is set; any exception is logged so reporting below still
        // happens.
        if (HLSdk.mGameActivity != null) {
            try {
                /***************************以下代码为打印给上层接入方含渠道/事件名等信息的字段，和实际上报bi-server信息的字段无关*************************************/

                LinkedHashMap<String, String> displayData = new LinkedHashMap<>();
                displayData.put("ChannelName", getChannelName());
                displayData.put("EventName", convertedEventName);
                displayData.putAll(eventArgMap);

                Util.showParams2Check(HLSdk.mGameActivity, displayData);

                LogUtil.logEvent(new JSONObject(displayData).toString());
            } catch (Exception e) {
                LogUtil.logEvent(e.getMessage());
                e.printStackTrace();
            }
        }

        reportEvent(convertedEventName, eventArgMap);
    }

    protected abstract boolean hasEventArg(String eventName, String argName);

    protected abstract String getChannelName();

    /**
     * Used for both event names and argument names.
     */
    protected abstract String convertEventArgName(String argName);

    protected abstract void reportEvent(String eventName, TreeMap<String, String> arg);

    protected abstract boolean isSdkEvent(String event);

    /**
     * Adds nothing by default; update calls it only for events that isSdkEvent accepts.
     */
    protected void putExtraData(String eventName, TreeMap<String, String> arg) {

    }
}
