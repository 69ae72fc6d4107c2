/*
 * Loads a map of ad-event tokens from the asset ad_event.json once and looks up a token by
 * channel, event name and optional extra values. The singleton is the object Gson builds from that
 * JSON, so the JSON's adToken field fills the map.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrevex.overseas.sdk.Application.HLApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 上报ad_event所需要的类
 */
public class AdEventUtil {

    private static volatile AdEventUtil mInstance;

    /**
     * key名称:Facebook_complete_registration e.g.Google_install
     * value：token e.g. xxxxxC2M%3D
     * 有的key需要加额外的参数 参考 getToken()中的用法
     */
    private Map<String, String> adToken;

    public static AdEventUtil getInstance() {
        if (mInstance == null) {
            synchronized (AdEventUtil.class) {
                // 构造方法内从ad_event.json解析出实例并赋给mInstance
                if (mInstance == null) new AdEventUtil(HLApplication.appContext);
            }
        }
        return mInstance;
    }


    private AdEventUtil(Context context) {
        String jsonStr = "";
        try {
            InputStream is = context.getAssets().open("ad_event.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is,
                    "utf-8"));
            String temp = null;
            StringBuilder sb = new StringBuilder();
            while ((temp = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, which JSON does not need.
                sb.append(temp);
            }
            jsonStr = sb.toString();
            is.close();
            bufferedReader.close();
            // Gson creates this object without running this constructor, and the result becomes
            // the singleton.
            mInstance = new Gson().fromJson(jsonStr, AdEventUtil.class);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * @param channelName eventName argMap :如果map有值 则将eventName和map里的value值组合作为Key e.g.Facebook
     * @param eventName   :event的类型
     * @param argMap      :只有一些特殊事件才有,如 特殊关卡完成 那里需要关卡level参数
     */
    public String getToken(String channelName, String eventName, Map<String, String> argMap) {
        // Example: channel "ch", event "level" and args {level: "5"} first try "ch_level" and then
        // "ch_level_5". With several args, the map's iteration order sets the order of the
        // appended values.
        StringBuilder reportTypeKeyBuilder = new StringBuilder(channelName).append("_").append(eventName);
        // An exact channel_event key wins and the args are ignored; null is returned when neither
        // key exists.
        if (adToken.containsKey(reportTypeKeyBuilder.toString())) {
            return adToken.get(reportTypeKeyBuilder.toString());
        } else {
            if (argMap != null && !argMap.isEmpty()) {
                for (Map.Entry<String, String> entry : argMap.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        reportTypeKeyBuilder.append("_" + entry.getValue());
                    }
                }
            }
            return adToken.get(reportTypeKeyBuilder.toString());
        }
    }
}
