/*
 * Keeps one process-wide map of request header values: device ids, OS and app versions, SDK data,
 * channel, locale, time zone, a timestamp and the network type. init() fills it once, and the put
 * methods add or replace single entries later. Every public method except getVersionName is
 * synchronized on the class, and getHeaders hands out a copy. When global is true, or when a
 * currency or advertising id is set, it calls a class named AccessHttpService in another package
 * by reflection, either merging that class's headers or pushing the value to it. Failures there
 * are only logged.
 */
package com.belrevex.overseas.sdk.util;

import OpenUDID.OpenUDID_manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 请求头管理，全球版时同步FastAccessSDK的请求头
 */
public class AccessHttpService {

    /**
     * Several values are stored twice, under an older and a newer key, for example device_id and
     * udid.
     */
    private static Map<String, String> headers = new HashMap<>();
    /**
     * Set before any work, so an init that throws is not retried, and later calls return at once
     * even when passed other arguments.
     */
    private static Boolean isInit = false;

    public static synchronized void init(Context context, BuildPackageInfo packageInfo, boolean global) {
        if (isInit) {
            return;
        }
        isInit = true;

        try {
            OpenUDID_manager.sync(context);
            String openUDID = null;
            // The device id is OpenUDID when that manager is ready; otherwise it falls back to
            // ANDROID_ID.
            if (OpenUDID_manager.isInitialized()) {
                openUDID = OpenUDID_manager.getOpenUDID();
            }
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            openUDID = (openUDID == null ? android_id : openUDID);
            headers.put("os", "android");
            headers.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            headers.put("model", Build.MODEL);
            headers.put("device_id", openUDID);//旧字段顶替
            headers.put("udid", openUDID);//新字段

            headers.put("device_mark", android_id);//旧字段顶替
            headers.put("androidId", android_id);//新字段

            // String concatenation turns a null versionName into the text "null".
            headers.put("client_version", getVersionName(context) + "");
            headers.put("sdk_version", String.valueOf(packageInfo.getVersion()));
            headers.put("channel", packageInfo.getChannel());
            headers.put("product_id", String.valueOf(packageInfo.getProductId()));//旧字段顶替
            headers.put("channel_id", String.valueOf(packageInfo.getChannelId()));//旧字段顶替

            headers.put("productId", String.valueOf(packageInfo.getProductId()));//新字段
            headers.put("channelId", String.valueOf(packageInfo.getChannelId()));//新字段

            headers.put("language", Locale.getDefault().toString());
            headers.put("countryCode", context.getResources().getConfiguration().locale.getCountry());
            headers.put("region", Util.getTimeZoneID());
            // Formatted once at init, so every later request reuses the same timestamp.
            headers.put("request_at", Util.dateFormat(System.currentTimeMillis() + "", "yyyy-MM-dd'T'HH:mm:ss'Z'ZZZ"));
            try {
                // A network-type failure skips only this header; the ones set before it remain.
                headers.put("network_type", APNUtil.getNetworkType(context));
            } catch (Exception e) {
                LogUtil.e("APNUtil.getNetworkType失败," + e.getMessage());
            }

           /*全球版sdk*/
            if (global) {
                try {
                    Class clazz = Class.forName("com.belrevex.open.fastaccess.channel" +
                            ".AccessHttpService");
                    Method method = clazz.getMethod("getHeaders");
                    // The method is static, so the target is null. Its entries overwrite any key
                    // of the same name already set here.
                    headers.putAll((Map<String, String>) method.invoke(null));
                } catch (Exception e) {
                    Log.e("fastaccess", "全球版sdk设置请求头失败！");
                }
            }
        } catch (Exception e) {
            // An exception before this point leaves the map only partly filled, since the
            // remaining puts are skipped.
            LogUtil.e("AccessHttpService初始化失败", e);
        }
    }

    /**
     * 设置币种
     */
    public static synchronized void putCurrencyHeader(String value) {
        if (!TextUtils.isEmpty(value)) {
            String key = "currencyCode";
            headers.put(key, value);
            invokeOnApplicationMethod(key, value);

        }
    }

    /**
     * 设置google_adid
     */
    public static synchronized void putGoogleAdidHeader(String value) {
        if (!TextUtils.isEmpty(value)) {
            String key = "gpsAdid";
            headers.put(key, value);
            invokeOnApplicationMethod(key, value);
        }
    }

    /**
     * 桥接全球版，同步设置请求头
     */
    private static Object invokeOnApplicationMethod(String key, String value) {
        try {
            Class clazz = Class.forName("com.belrevex.open.fastaccess.channel" +
                    ".AccessHttpService");
            Method method = clazz.getMethod("putHeader", String.class, String.class);
            // putHeader is static, so the receiver argument is ignored; callers do not use the
            // returned value.
            return method.invoke(clazz, key, value);
        } catch (Exception e) {
            Log.e("fastaccess", "全球版sdk设置gps_adid失败！");
        }
        return null;
    }

    /**
     * 获取apk当前版本名
     */
    public static String getVersionName(Context context) {
        // Stays "unknown" when the own package cannot be found.
        String versionName = "unknown";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static synchronized String getUDID() {
        return headers.get("udid");
    }

    public static synchronized String getIMEI() {
        // This class never writes "imei", so this is null unless putAccessHeader or the reflected
        // merge supplied it.
        return headers.get("imei");
    }

    public static synchronized Map<String, String> getHeaders() {
        // Returns a copy so callers can neither change the shared map nor iterate it outside the
        // lock.
        return new HashMap<>(headers);
    }

    /**
     * 请求头
     */
    public static synchronized void putAccessHeader(Map<String, String> params) {
        if (headers != null && params != null) {
            headers.putAll(params);
        }
    }

    /**
     * 设置AppsFlyerId
     */
    public static synchronized void putAppsFlyerIdHeader(String value) {
        // An empty or null id stores "unknown" under both key spellings, so the keys are always
        // present after this call.
        if (!TextUtils.isEmpty(value)) {
            headers.put("appsflyer_id", value);
            headers.put("appsflyerId", value);
        } else {
            headers.put("appsflyer_id", "unknown");
            headers.put("appsflyerId", "unknown");
        }
    }

    /**
     * 设置Accept-Language
     */
    public static synchronized void putLanguageHeader(String language) {
        // An empty value is ignored and any earlier language stays.
        if (!TextUtils.isEmpty(language)) {
            headers.put("Accept-Language", language);
        }
    }
}
