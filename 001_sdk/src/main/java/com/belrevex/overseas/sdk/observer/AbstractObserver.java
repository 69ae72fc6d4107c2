package com.belrevex.overseas.sdk.observer;

import android.text.TextUtils;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.Observer;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Shared pipeline for reporters: add extras, filter and rename arguments, display and log the
 * result, then hand it to reportEvent.
 */
public abstract class AbstractObserver implements Observer {
    @Override
    public void update(String eventName, TreeMap<String, String> arg) {

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // The event name goes through the same renaming as argument names.
        String tmpEventName = convertEventArgName(eventName);

        TreeMap<String, String> eventArgMap = new TreeMap<>();

        // Working on a copy keeps putExtraData and filtering from changing the caller's map.
        TreeMap<String, String> extendEventArgMap;
        if (arg != null) {
            extendEventArgMap = new TreeMap<>(arg);
        } else {
            extendEventArgMap = new TreeMap<>();
        }

        // Extras are added before filtering, so they must also pass hasEventArg to be sent.
        if (isSdkEvent(tmpEventName)) {
            putExtraData(tmpEventName, extendEventArgMap);
        }

        for (String argname : extendEventArgMap.keySet()) {
            // Filtering uses the name before renaming. Null or empty values are dropped, and when
            // two names rename to the same key, the later one in sorted key order wins.
            if (hasEventArg(tmpEventName, argname)) {
                String value = extendEventArgMap.get(argname);

                if (!TextUtils.isEmpty(value)) {
                    eventArgMap.put(convertEventArgName(argname), value);
                }
            }
        }

        // Display and logging need the game Activity. Any failure here is only logged and does not
        // stop reportEvent.
        if (HLSdk.mGameActivity != null) {
            try {
                /***************************以下代码为打印给上层接入方含渠道/事件名等信息的字段，和实际上报bi-server信息的字段无关*************************************/

                LinkedHashMap<String, String> data2Dis = new LinkedHashMap<>();
                data2Dis.put("ChannelName", getChannelName());
                data2Dis.put("EventName", tmpEventName);
                data2Dis.putAll(eventArgMap);

                Util.showParams2Check(HLSdk.mGameActivity, data2Dis);

                JSONObject jsonObject = new JSONObject(data2Dis);
                LogUtil.logEvent(jsonObject.toString());
            } catch (Exception e) {
                LogUtil.logEvent(e.getMessage());
                e.printStackTrace();
            }
        }

        reportEvent(tmpEventName, eventArgMap);
    }

    protected abstract boolean hasEventArg(String eventName, String argEvent);

    protected abstract String getChannelName();

    protected abstract String convertEventArgName(String argname);

    protected abstract void reportEvent(String eventName, TreeMap<String, String> arg);

    protected abstract boolean isSdkEvent(String event);

    /**
     * By default nothing is added.
     */
    protected void putExtraData(String eventName, TreeMap<String, String> arg) {

    }
}
