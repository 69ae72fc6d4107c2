/*
 * Drives the Facebook SDK through reflection. init initializes the SDK if needed, activates app
 * events for the application and keeps an AppEventsLogger in logger, and logEvent sends events
 * through that logger. init must run first, because logEvent drops every event while logger is
 * null.
 */
package com.belrevex.overseas.sdk.reflection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.Map;

/**
 * Starts the Facebook SDK and logs app events through it, by reflection so the app runs without
 * it; failures are only logged.
 */
public class FacebookReflectUtil {
    private static FacebookReflectUtil instance;
    private Object logger;

    private FacebookReflectUtil() {
    }

    public static synchronized FacebookReflectUtil getInstance() {
        if (instance == null) {
            instance = new FacebookReflectUtil();
        }
        return instance;
    }

    public void init(Activity activity) {
        try {
            Context context = activity.getApplicationContext();
            Class<?> sdk = Class.forName("com.facebook.FacebookSdk");
            // sdkInitialize runs only when isInitialized reports false, so repeated init calls
            // skip it.
            if (!(Boolean) sdk.getMethod("isInitialized").invoke(null)) {
                sdk.getMethod("sdkInitialize", Context.class).invoke(null, context);
            }
            Class<?> appEventsLogger = Class.forName("com.facebook.appevents.AppEventsLogger");
            appEventsLogger.getMethod("activateApp", android.app.Application.class).invoke(null, activity.getApplication());
            // If any earlier step throws, logger keeps its old value, which is null on a first
            // call, so later events are dropped.
            logger = appEventsLogger.getMethod("newLogger", Context.class).invoke(null, context);
        } catch (Exception e) {
            LogUtil.print("init，无Facebook模块,exception:" + e);
        }
    }

    public void logEvent(String eventName, Map<String, String> params) {
        if (logger == null || TextUtils.isEmpty(eventName)) {
            LogUtil.print("logEvent，Facebook未初始化或事件为空:" + eventName);
            return;
        }
        try {
            Bundle bundle = new Bundle();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each parameter goes in as a string, and null keys or values are handed to
                    // the Bundle as they are.
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            // logEvent is looked up on the logger's runtime class, because the logger is held only
            // as an Object.
            logger.getClass().getMethod("logEvent", String.class, Bundle.class).invoke(logger, eventName, bundle);
        } catch (Exception e) {
            LogUtil.print("logEvent，无Facebook模块,exception:" + e);
        }
    }
}
