package com.belrevex.overseas.sdk.util;

import android.util.Log;

/**
 * SDK log. print is for debug builds (the channel's debug switch); errors and reported events are
 * always logged.
 */
public class LogUtil {
    private static final String TAG = "BelrevexSDK";
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void print(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logEvent(String msg) {
        Log.i(TAG + "_event", String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
