/*
 * Reports game events to Facebook through FacebookReflectUtil and logs each report as JSON.
 * Argument and event names are renamed through eventArgNameMap or else lower-cased, and
 * whitelistName maps the resulting event name back to a key of eventArgMap. Listed events receive
 * fixed extra arguments and keep only their listed arguments, while unlisted events pass every
 * argument.
 */
package com.belrevex.overseas.sdk.observer;

import com.google.gson.Gson;
import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.model.EventReportChannel;
import com.belrevex.overseas.sdk.reflection.FacebookReflectUtil;
import com.belrevex.overseas.sdk.util.FormatUtil;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FacebookReportObserver extends AbstractObserver {

    private Subject subject;

    /**
     * Serves both argument names and numeric event codes; EVENT_SUCCESS and SUCCESS both become
     * SUCCESS, and ITEM_ID and TUTORIAL_COMPLETE both become CONTENT_ID.
     */
    private HashMap<String, String> eventArgNameMap = new HashMap<String, String>() {
        {
            put("LEVEL", "LEVEL");
            put("CURRENCY", "CURRENCY");
            put("DESCRIPTION", "DESCRIPTION");
            put("ITEM_ID", "CONTENT_ID");
            put("CONTENT_TYPE", "CONTENT_TYPE");
            put("ITEM_NUMBER", "NUM_ITEMS");
            put("PLATFORM", "REGISTRATION_METHOD");
            put("TUTORIAL_COMPLETE", "CONTENT_ID");
            put("SUCCESS", "SUCCESS");
            put("EVENT_SUCCESS", "SUCCESS");
            put("REACH_LEVEL", "REACH_LEVEL");
            put("ZONE_ID", "server_id");
            put("ZONE_NAME", "server_name");
            put("ROLE_ID", "role_id");
            put("ROLE_NAME", "role_name");
            put("ROLE_LEVEL", "fb_level");
            put("VIP", "vip");

            // Numeric codes become event names, for example "4" becomes
            // fb_mobile_complete_registration, which whitelistName keeps as is because it is a
            // value of this map.
            put("2", "enter_server");
            put("4", "fb_mobile_complete_registration");
            put("5", "fb_mobile_level_achieved");
            put("6", "choose_server");
            put("7", "choose_role");
            put("8", "to_purchase");

            put("9", "custom");

        }
    };

    /**
     * The lists hold raw argument names, so for fb_mobile_level_achieved the caller must pass
     * fb_level itself; ROLE_LEVEL is dropped before it could be renamed to fb_level.
     */
    private HashMap<String, List<String>> eventArgMap = new HashMap<String, List<String>>() {
        {

            put("fb_mobile_level_achieved", new ArrayList<String>() {{
                add("fb_level");
            }});

            put("fb_mobile_complete_registration", new ArrayList<String>() {{
                add("fb_registration_method");
            }});

            put("TO_PURCHASE", new ArrayList<String>() {{
                add("EVENT_SUCCESS");
            }});

            put("COMPLETED_REGISTRATION", new ArrayList<String>() {{
                add("PLATFORM");
            }});


            // For example, COMPLETE_BEGINNER_GUIDE converts to complete_beginner_guide and
            // whitelistName turns it back; putExtraData's EVENT_SUCCESS=1 and
            // TUTORIAL_COMPLETE=tutorialComplete are then reported as SUCCESS=1 and
            // CONTENT_ID=tutorialComplete.
            put("COMPLETE_BEGINNER_GUIDE", new ArrayList<String>() {{
                add("EVENT_SUCCESS");
                add("TUTORIAL_COMPLETE");
            }});


            put("PURCHASED", new ArrayList<String>() {{
                add("ITEM_NUMBER");
                add("CONTENT_TYPE");
                add("ITEM_ID");
                add("CURRENCY");
            }});

            put("UNLOCKED_ACHIEVEMENT", new ArrayList<String>() {{
                add("DESCRIPTION");
            }});

            put("TO_LEVEL", new ArrayList<String>() {{
                add("REACH_LEVEL");
            }});

            // An empty list keeps the event but drops every argument, including the extras that
            // putExtraData adds.
            put("FRIST_CHARGE", new ArrayList<String>());

            put("CREATE_ROLE", new ArrayList<String>());

            put("OPEN_APP", new ArrayList<String>());
            put("UPDATE_COMPLETED", new ArrayList<String>());
            put("ENTER_SERVER", new ArrayList<String>());
            put("LOGIN", new ArrayList<String>());
        }
    };

    /**
     * Used only to render the argument map in the log line.
     */
    private Gson gson = new Gson();

    public FacebookReportObserver(Subject subject) {

        this.subject = subject;
        this.subject.addObserver(this);
    }


    @Override
    protected String getChannelName() {
        return EventReportChannel.FACEBOOK.toString().toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected boolean hasEventArg(String eventName, String argName) {

        // Events with no list allow every argument.
        List<String> allowedArgs = eventArgMap.get(whitelistName(eventName));
        return allowedArgs == null || allowedArgs.contains(argName);
    }

    @Override
    protected String convertEventArgName(String argName) {

        if (eventArgNameMap.containsKey(argName)) {
            return eventArgNameMap.get(argName);
        }

        // Unmapped names, event names included, are lower-cased, so OPEN_APP is reported as
        // open_app.
        return argName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected void reportEvent(String eventName, TreeMap<String, String> arg) {

        FacebookReflectUtil.getInstance().logEvent(eventName, arg);

        // Logged after handing the event over, so the log shows the same renamed, filtered map
        // that was reported.
        LogUtil.logEvent("facebook event:" + eventName + ",eventArgMap" + gson.toJson(arg));
    }


    @Override
    protected boolean isSdkEvent(String event) {

        // This lookup decides whether update calls putExtraData.
        if (eventArgMap.containsKey(whitelistName(event))) {
            return true;
        }
        return false;
    }

    /**
     * Names that convertEventArgName lower-cased, such as "purchased", are listed under their
     * upper-case form ("PURCHASED"); renamed event codes are listed as renamed.
     */
    private String whitelistName(String eventName) {
        return eventArgNameMap.containsValue(eventName) ? eventName : eventName.toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected void putExtraData(String eventName, TreeMap<String, String> arg) {
        // These three puts replace any caller values, and update drops them again for events whose
        // list lacks them.
        arg.put("CONTENT_TYPE", "product");
        arg.put("TUTORIAL_COMPLETE", "tutorialComplete");
        arg.put("EVENT_SUCCESS", "1");

        // SUCCESS is checked only when the caller supplied it.
        if (arg.containsKey("SUCCESS")) {
            FormatUtil.checkIntegerBoolean(arg, "SUCCESS", false);
        }

        // Among the listed events only fb_mobile_complete_registration allows this key, so event
        // code "4" is reported with fb_registration_method=game and nothing else.
        if (hasEventArg(eventName, "fb_registration_method")) {
            arg.put("fb_registration_method", "game");
        }
    }
}
