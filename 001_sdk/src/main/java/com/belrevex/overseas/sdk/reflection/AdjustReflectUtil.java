/*
 * Wraps the Adjust SDK through reflection. getInstance loads the three Adjust classes into static
 * fields; the instance methods use them to build a config and track events, and
 * AdjustLifecycleCallbacks uses them to forward resume and pause. getInstance must succeed before
 * the other members are used, since otherwise the class fields stay null and calls drop into their
 * catch blocks and only log. The referrer receiver is the exception: it is loaded by name on every
 * call.
 */
package com.belrevex.overseas.sdk.reflection;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Drives the Adjust SDK through reflection so the app runs without it; getInstance is null when it
 * is missing, and every method catches its own failure and only logs it.
 */
public class AdjustReflectUtil {
    private static AdjustReflectUtil instance = null;
    /**
     * All three fields are set only in getInstance. If a later lookup fails, the earlier fields
     * stay set while instance stays null.
     */
    private static Class classAdjust;
    private static Class classAdjustConfig;
    private static Class classAdjustEvent;

    private AdjustReflectUtil() {
    }

    public static AdjustReflectUtil getInstance() {
        // A null result means Adjust is missing, and each later call while instance is null
        // repeats all three lookups.
        if (instance == null) {
            try {
                classAdjust = Class.forName("com.adjust.sdk.Adjust");
                classAdjustConfig = Class.forName("com.adjust.sdk.AdjustConfig");
                classAdjustEvent = Class.forName("com.adjust.sdk.AdjustEvent");
                instance = new AdjustReflectUtil();
            } catch (Exception e) {
                LogUtil.print("getInstance，无Adjust模块");
            }
        }
        return instance;
    }

    /**
     * Starts Adjust with the app token of the manifest meta-data "adjust_app_token", in the
     * sandbox environment for a debuggable app.
     */
    public void Adjust_OnCreate(Context context) {
        try {
            String appToken = Util.getAppStringMetaData(context, "adjust_app_token");
            // FLAG_DEBUGGABLE picks the environment: for example, a debug build reads
            // ENVIRONMENT_SANDBOX and a release build reads ENVIRONMENT_PRODUCTION.
            boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // The constant is read as a static field by name, so if the field is absent the call
            // lands in the catch.
            String environment = (String) classAdjustConfig.getField(debuggable ? "ENVIRONMENT_SANDBOX" : "ENVIRONMENT_PRODUCTION").get(null);
            // The constructor is found by its exact (Context, String, String) signature.
            Object config = classAdjustConfig.getConstructor(Context.class, String.class, String.class).newInstance(context, appToken, environment);
            classAdjust.getMethod("onCreate", classAdjustConfig).invoke(null, config);
        } catch (Exception e) {
            LogUtil.print("Adjust_OnCreate，无Adjust模块,exception:" + e);
        }
    }

    /**
     * Tracks the event of the token with the parameters as callback parameters; no token, no event.
     */
    public void Adjust_trackEvent(String eventToken, Map<String, String> params) {
        // A null or empty token returns before any reflection, so nothing is sent for it.
        if (TextUtils.isEmpty(eventToken)) {
            LogUtil.print("Adjust_trackEvent，event token为空");
            return;
        }
        try {
            Object event = classAdjustEvent.getConstructor(String.class).newInstance(eventToken);
            if (params != null) {
                // Looked up once before the loop and then reused for every pair.
                Method addCallbackParameter = classAdjustEvent.getMethod("addCallbackParameter", String.class, String.class);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Pairs with a null key or value are skipped; for example, {level=5, tag=null}
                    // sends only level.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        addCallbackParameter.invoke(event, entry.getKey(), entry.getValue());
                    }
                }
            }
            // Tracking runs only after every parameter is attached, so an exception from any
            // parameter call skips the event entirely.
            classAdjust.getMethod("trackEvent", classAdjustEvent).invoke(null, event);
        } catch (Exception e) {
            LogUtil.print("Adjust_trackEvent，无Adjust模块,exception:" + e);
        }
    }

    /**
     * Calls a static no-argument method of Adjust by name, which the lifecycle callbacks use for
     * onResume and onPause.
     */
    private static void invokeAdjust(String method) {
        try {
            classAdjust.getMethod(method).invoke(null);
        } catch (Exception e) {
            LogUtil.print(method + "，无Adjust模块,exception:" + e);
        }
    }

    /**
     * Hands the install referrer broadcast to Adjust's referrer receiver.
     */
    public static void AdjustReferrerReceiver_onReceive(Context context, Intent intent) {
        try {
            // Each broadcast creates a new receiver through its no-argument constructor and calls
            // it directly, without registering it.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName("com.adjust.sdk.AdjustReferrerReceiver").newInstance();
            receiver.onReceive(context, intent);
        } catch (Exception e) {
            LogUtil.print("AdjustReferrerReceiver，无Adjust模块,exception:" + e);
        }
    }

    /**
     * Tells Adjust when an activity of the app resumes and pauses.
     */
    public static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Relies on getInstance having loaded classAdjust; without it, each call only logs.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            invokeAdjust("onResume");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            invokeAdjust("onPause");
        }

        /**
         * The remaining lifecycle events are not forwarded.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
