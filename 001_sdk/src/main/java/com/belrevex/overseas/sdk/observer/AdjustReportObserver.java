/*
 * Reports game events to Adjust through AdjustReflectUtil, registering itself with the Subject
 * when it is constructed. Events listed in eventArgMap get a device id, a Google advertising id
 * and a user id added, then keep only their listed arguments, while unlisted events pass every
 * argument. Argument names are renamed through eventArgNameMap, and all other names, event names
 * included, stay as given.
 */
package com.belrevex.overseas.sdk.observer;

import OpenUDID.OpenUDID_manager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.model.EventReportChannel;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.reflection.AdjustReflectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class AdjustReportObserver extends AbstractObserver {

    private Subject subject;

    /**
     * No event name is a key here, so event names pass through convertEventArgName unchanged.
     */
    private HashMap<String, String> eventArgNameMap = new HashMap<String, String>() {
        {
            put("LEVEL", "ADJUST_REPORT_LEVEL");
            put("DEVICE_ID", "bi_device_id");
            put("GPS_ADID", "bi_gps_adid");
            put("UID", "uid");

        }
    };

    /**
     * 每个事件允许上报的参数
     */
    private HashMap<String, List<String>> eventArgMap = new HashMap<String, List<String>>() {

        {
            // Keys must match the event name exactly as given, and the lists hold raw argument
            // names, checked before renaming.
            put("OPEN_APP", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});

            put("COMPLETED_REGISTRATION", new ArrayList<String>() {
                {
                    add("DEVICE_ID");
                    add("GPS_ADID");
                    add("UID");
                }
            });

            put("UPDATE_COMPLETED", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});

            put("ENTER_SERVER", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});

            put("CREATE_ROLE", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});

            put("COMPLETE_BEGINNER_GUIDE", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});

            put("TO_PURCHASE", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});


            // For example, LEVEL_UP with LEVEL=7 is reported as ADJUST_REPORT_LEVEL=7 plus
            // bi_device_id, bi_gps_adid and uid where those are set.
            put("LEVEL_UP", new ArrayList<String>() {{
                add("LEVEL");
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");

            }});

            put("LOGIN", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});

            // This event allows only DESCRIPTION, so the three ids that putExtraData adds are
            // filtered out again.
            put("UNLOCKED_ACHIEVEMENT", new ArrayList<String>() {{
                add("DESCRIPTION");
            }});

            put("FRIST_CHARGE", new ArrayList<String>() {{
                add("DEVICE_ID");
                add("GPS_ADID");
                add("UID");
            }});


        }
    };

    public AdjustReportObserver(Subject subject) {
        this.subject = subject;
        // Constructing the observer is enough for the Subject to start calling update.
        this.subject.addObserver(this);
    }


    @Override
    protected String convertEventArgName(String argName) {

        if (eventArgNameMap.containsKey(argName)) {
            return eventArgNameMap.get(argName);
        }

        return argName;
    }

    @Override
    protected void reportEvent(String eventName, TreeMap<String, String> arg) {

        // When the Adjust wrapper is unavailable, the event is dropped without notice.
        if (AdjustReflectUtil.getInstance() != null) {
            AdjustReflectUtil.getInstance().Adjust_trackEvent(eventName, arg);
        }
    }

    @Override
    protected boolean isSdkEvent(String event) {

        // A whitelist entry is what makes update call putExtraData for the event.
        if (eventArgMap.containsKey(event)) {
            return true;
        }
        return false;
    }

    @Override
    public String getChannelName() {
        // Locale.ENGLISH keeps the upper-casing independent of the device language.
        return EventReportChannel.ADJUST.toString().toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected boolean hasEventArg(String eventName, String argName) {
        // Events without a whitelist allow every argument.
        if (!eventArgMap.containsKey(eventName)) {
            return true;
        }
        if (eventArgMap.get(eventName).contains(argName)) {
            return true;
        }
        return false;
    }

    @Override
    protected void putExtraData(String eventName, TreeMap<String, String> extendEventArgMap) {

        String deviceId = null;
        String uid = null;


        // If OpenUDID is not initialised the device id stays null, and update then drops it as
        // empty.
        if (OpenUDID_manager.isInitialized()) {
            deviceId = OpenUDID_manager.getOpenUDID();
        }

        if (BelrevexChannelInfo.getInstance() != null) {
            uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid() + "";
        }
        // These puts overwrite any DEVICE_ID, GPS_ADID or UID that the caller passed.
        extendEventArgMap.put("DEVICE_ID", deviceId);
        extendEventArgMap.put("GPS_ADID", HLSdk.googleADID);
        extendEventArgMap.put("UID", uid);

    }
}
