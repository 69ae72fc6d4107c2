/*
 * Creates, lazily and once, an instance whose constructor looks up FirebaseAnalytics by name and
 * calls its static getInstance with the context. Any failure is logged and the app continues.
 */
package com.belrevex.overseas.sdk.module.googlefirebase;

import android.content.Context;

import com.belrevex.overseas.sdk.util.LogUtil;

/**
 * Starts Firebase Analytics, by reflection so the app runs without the Firebase library.
 */
public class GoogleFirebase {

    private static GoogleFirebase instance;

    private GoogleFirebase(Context context) {
        try {
            Class<?> clazz = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            clazz.getMethod("getInstance", Context.class).invoke(null, context);
        } catch (Exception e) {
            LogUtil.print("无Firebase模块");
        }
    }

    /**
     * synchronized, so the constructor runs once, and the context of the first call is the one
     * used.
     */
    public static synchronized GoogleFirebase getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleFirebase(context);
        }
        return instance;
    }
}
