/*
 * Static helpers used across the SDK: regex input checks, window and screen helpers, debug logging
 * of parameter maps, and manifest meta-data and time-zone lookups. It also reads the advertising
 * id in the background and stores it on HLSdk and in the request headers.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.belrevex.overseas.sdk.HLSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Util {

    /**
     * An optional leading + followed by 6 to 15 digits only; "+123456" passes, and "12345" fails
     * with five digits.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // 用户名：字母开头，6-20位字母、数字或下划线
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");

    /**
     * Sticky immersive mode hides both bars, and a swipe shows them only briefly; the layout flags
     * lay content out as if the bars were gone, so it does not shift when they reappear.
     */
    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Prints the parameters of an SDK call, one per line, for the integrator to check.
     */
    public static void showParams2Check(Context context, Map<String, String> params) {
        StringBuilder sb = new StringBuilder("参数检查:");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("\n").append(entry.getKey()).append("=").append(entry.getValue());
        }
        // Goes through LogUtil.print, so nothing is printed when the debug switch is off; params
        // must not be null.
        LogUtil.print(sb.toString());
    }

    public static void logMap(Map<String, String> map) {
        if (map == null) {
            LogUtil.print("map=null");
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            LogUtil.print(entry.getKey() + "=" + entry.getValue());
        }
    }

    public static boolean checkPhone(String text) {
        // Null gives false instead of an exception, and matches() requires the whole text to fit
        // the pattern.
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean checkAccount(String text) {
        // With the pattern above, "a12345" passes at six characters and "1abcde" fails because it
        // starts with a digit.
        return text != null && ACCOUNT.matcher(text).matches();
    }

    public static void setFullScreen(Activity activity) {
        if (activity != null) {
            setFullScreen(activity.getWindow());
        }
    }

    public static void setDialogFullScreen(Dialog dialog) {
        // The dialog must not be null; a null window is ignored below.
        setFullScreen(dialog.getWindow());
    }

    private static void setFullScreen(Window window) {
        if (window != null) {
            // setSystemUiVisibility replaces the decor view's flags with exactly these.
            window.getDecorView().setSystemUiVisibility(FULL_SCREEN_FLAGS);
        }
    }

    public static boolean isScreenOriatationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists only from API level 21.
        activity.getWindow().setStatusBarColor(color);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10.3dp at density 2.0 gives 20.6
        // + 0.5 = 21.1, so 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Height of the system status bar in pixels, 0 when the system defines none.
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier looks the dimension up by name in the framework's resources and returns 0
        // when it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the SDK runs as the global build, as HLSdk.init was told.
     */
    public static boolean isGlobal() {
        // Before init the instance is null, and this returns false.
        return HLSdk.instance != null && HLSdk.instance.isGlobal();
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Formats a time given in milliseconds as text.
     */
    public static String dateFormat(String millis, String pattern) {
        // millis must parse as a long, or NumberFormatException is thrown; the default time zone
        // applies, so "3600000" with "HH:mm" in UTC gives "01:00".
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(millis)));
    }

    /**
     * A manifest meta-data value of the application as text, or null when it is missing.
     */
    public static String getAppStringMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The manifest can give numeric values as numbers, so toString turns 10001 into
            // "10001"; a missing bundle or key gives null.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Reads the Google advertising id in the background (Google Play services, by reflection) and
     * keeps it for Adjust reports and the gpsAdid request header.
     */
    public static void getGoogleAdid(final Context context) {
        // The application context is kept so the thread does not hold on to an activity.
        final Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reflection means Play services are not needed at compile time; if the
                    // library is absent, the lookup throws and the catch below logs it.
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    // getAdvertisingIdInfo blocks, so it runs on its own thread rather than the
                    // caller's.
                    Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, appContext);
                    String adid = (String) info.getClass().getMethod("getId").invoke(info);
                    // An empty id is neither stored nor sent, only logged.
                    if (!TextUtils.isEmpty(adid)) {
                        HLSdk.googleADID = adid;
                        AccessHttpService.putGoogleAdidHeader(adid);
                    }
                    LogUtil.print("google adid=" + adid);
                } catch (Throwable e) {
                    LogUtil.print("无法获取google adid: " + e);
                }
            }
        }, "google-adid").start();
    }
}
