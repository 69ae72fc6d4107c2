package com.belrevex.overseas.sdk.module.googlepay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the order id registered for each Google product id, so a purchase consumed in a later
 * process still finds its order.
 */
public class SpUtils {

    private static SpUtils instance;
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("belrevexPayOrder", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstace(Context context) {
        if (instance == null) {
            instance = new SpUtils(context);
        }
        return instance;
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
