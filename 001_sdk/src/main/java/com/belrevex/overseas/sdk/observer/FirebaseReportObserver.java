/*
 * Forwards SDK events to Firebase Analytics, reaching FirebaseAnalytics only through reflection so
 * the SDK still runs when that library is absent. The constructor looks up the FirebaseAnalytics
 * instance and its logEvent(String, Bundle) method, then registers with the Subject. The
 * overridden hooks use three static tables: eventArgMap (allowed arguments per event),
 * eventArgNameMap (name conversions) and longKey (keys sent as numbers). reportEvent turns the
 * final string map into a Bundle and sends it only if both reflective lookups succeeded.
 */
package com.belrevex.overseas.sdk.observer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.model.EventReportChannel;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FirebaseReportObserver extends AbstractObserver {

    /**
     * FirebaseAnalytics instance obtained by reflection; stays null when the class cannot be
     * loaded, and reportEvent then sends nothing.
     */
    private Object mFirebaseAnalytics;

    private final Subject subject;
    private final Context context;

    /**
     * Stays null if any lookup in the constructor throws; reportEvent checks it together with
     * mFirebaseAnalytics.
     */
    private Method logEvent;

    public FirebaseReportObserver(Context context, Subject subject) {
        this.subject = subject;
        this.context = context;
        try {
            // If getInstance succeeds but the logEvent lookup fails, mFirebaseAnalytics is set
            // while logEvent stays null, so both must be checked before sending.
            Class clazz = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            this.mFirebaseAnalytics = clazz.getMethod("getInstance", Context.class).invoke(null, context);
            logEvent = clazz.getMethod("logEvent", String.class, Bundle.class);
        } catch (Exception e) {
            LogUtil.print("无Firebase模块");
        }
        // Registration happens even when Firebase was not found, so events still pass through
        // these hooks but are dropped just before sending.
        subject.addObserver(this);
    }

    @Override
    protected String getChannelName() {
        // Locale.ENGLISH keeps the upper-casing stable on devices whose default locale has
        // different casing rules, such as Turkish dotted and dotless i.
        return EventReportChannel.FIREBASE.toString().toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected boolean hasEventArg(String eventName, String keyName) {
        List<String> keys = eventArgMap.get(eventName);
        // Events missing from eventArgMap accept every argument: hasEventArg("login", "method") is
        // true, hasEventArg("login", "ROLE_ID") is false, and any key on an unlisted event is
        // true.
        return keys == null || keys.contains(keyName);
    }

    @Override
    protected String convertEventArgName(String eventArgName) {
        // Mapped names win, so "ZONE_ID" becomes "server_id"; any other name is only lower-cased,
        // so "ITEM_NAME" becomes "item_name".
        return eventArgNameMap.containsKey(eventArgName)
                ? eventArgNameMap.get(eventArgName)
                : eventArgName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected void reportEvent(String eventName, TreeMap<String, String> param) {
        Bundle bundle = new Bundle();
        // A null or empty map still logs the event, with an empty Bundle.
        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                String value = param.get(key);
                // Null or empty values are skipped entirely rather than sent as empty strings.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Only for level_up is role_level renamed to level, which is in longKey; a value
                // "12" is therefore sent as the long 12 under "level".
                if ("level_up".equals(eventName) && "role_level".equals(key)) {
                    key = "level";
                }
                // A value that does not parse as a long, such as "3.5" or "12a", throws inside the
                // try and falls through to putString, so the key is still sent, as text.
                if (longKey.contains(key)) {
                    try {
                        bundle.putLong(key, Long.valueOf(value));
                        continue;
                    } catch (Exception ignored) {
                    }
                }
                bundle.putString(key, value);
            }
        }

        // Without both reflective lookups the Bundle is built but discarded.
        if (logEvent != null && mFirebaseAnalytics != null) {
            try {
                logEvent.invoke(mFirebaseAnalytics, eventName, bundle);
            } catch (Exception e) {
                LogUtil.print("无Firebase模块");
            }
        }
    }

    @Override
    protected boolean isSdkEvent(String eventName) {
        // True only for keys of eventArgMap, e.g. "login", "2" or "8"; numeric keys are event
        // codes.
        return eventArgMap.containsKey(eventName);
    }

    @Override
    protected void putExtraData(String eventName, TreeMap<String, String> argMap) {
        if (null != BelrevexChannelInfo.getInstance()) {
            Long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
            // uid is added only when channel info exists, the uid is non-null and non-zero, and
            // the event accepts "uid": "login" gets it, "2" does not, and unlisted events always
            // do.
            if (null != uid && 0 != uid && hasEventArg(eventName, "uid"))
                argMap.put("uid", uid + "");
        }
    }

    // 有效事件参数
    private static final HashMap<String, List<String>> eventArgMap =
            new HashMap<String, List<String>>() {{
                // 解锁成就
                ArrayList<String> value = new ArrayList<>();
                // Maps an event key to the argument names it may carry, a mix of upper-case SDK
                // names and lower-case Firebase names. A fresh list is assigned to value before
                // each put, so no two events share one list.
                value.add("achievement_id");
                put("unlock_achievement", value);
                // 完成新手
                value = new ArrayList<>();
                value.add("uid");
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ZONE_NAME");
                put("tutorial_complete", value);
                // 开始新手
                value = new ArrayList<>();
                value.add("uid");
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ZONE_NAME");
                put("tutorial_begin", value);
                // 虚拟货币消费
                value = new ArrayList<>();
                value.add("item_name");
                value.add("virtual_currency_name");
                value.add("value");
                value.add("uid");
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ZONE_NAME");
                put("spend_virtual_currency", value);
                // 虚拟货币获取
                value = new ArrayList<>();
                value.add("virtual_currency_name");
                value.add("value");
                value.add("uid");
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ZONE_NAME");
                put("earn_virtual_currency", value);
                // 选择内容
                value = new ArrayList<>();
                value.add("content_type");
                value.add("item_id");
                put("select_content", value);
                // 获得分数
                value = new ArrayList<>();
                value.add("level");
                value.add("character");
                value.add("score");
                value.add("uid");
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ZONE_NAME");
                put("post_score", value);
                // 创建角色
                value = new ArrayList<>();
                value.add("character");
                value.add("level");
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("uid");
                put("4", value);
                // 加入群
                value = new ArrayList<>();
                value.add("group_id");
                value.add("uid");
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ZONE_NAME");
                put("join_group", value);
                // 登陆
                value = new ArrayList<>();
                value.add("method");
                value.add("uid");
                put("login", value);
                // 进入区服
                value = new ArrayList<>();
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ROLE_ID");
                put("2", value);
                // 覆盖上面 "4" 的参数列表
                value = new ArrayList<>();
                value.add("ROLE_ID");
                value.add("ROLE_NAME");
                value.add("ZONE_ID");
                value.add("ZONE_NAME");
                put("4", value);
                // 预支付
                value = new ArrayList<>();
                value.add("itemId");
                value.add("uid");
                put("8", value);
                // 打开购买
                value = new ArrayList<>();
                value.add("itemId");
                value.add("uid");
                put("open_purchase", value);
            }};

    // 参数名称转换
    private static final HashMap<String, String> eventArgNameMap =
            new HashMap<String, String>() {{
                // Converts upper-case SDK argument names to Firebase snake_case, and also maps
                // numeric event codes to event names such as "2" to "enter_server".
                put("ZONE_ID", "server_id");
                put("ZONE_NAME", "server_name");
                put("ROLE_ID", "role_id");
                put("ROLE_NAME", "role_name");
                put("ROLE_LEVEL", "role_level");
                put("VIP", "vip");
                // 进入区服
                put("2", "enter_server");
                // 创建角色
                put("4", "create_role");
                // 角色升级
                put("5", "level_up");
                // 选择区服
                put("6", "choose_server");
                // 角色登录
                put("7", "choose_role");
                // 付费
                put("8", "to_purchase");
                put("9", "custom");
            }};

    //所有long型的key集合
    private static final List<String> longKey =
            new ArrayList<String>() {{
                // Keys that reportEvent tries to store with putLong; it compares them after the
                // level_up rename.
                add("level");
                add("score");
                add("value");
            }};
}
