/*
 * Stand-in for the Adjust SDK (an ad attribution service that cannot be had here): keeps the start
 * config, the tracked events, the resume/pause count and the install referrer for the caller to read,
 * and logs each.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    static final String TAG = "Adjust";
    public static AdjustConfig config;
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    public static int resumes;
    public static int pauses;
    public static String referrer;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "start: app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
        Log.i(TAG, "event " + event.token + " " + event.callbackParameters);
    }

    public static void onResume() {
        resumes++;
        Log.i(TAG, "resume");
    }

    public static void onPause() {
        pauses++;
        Log.i(TAG, "pause");
    }
}
