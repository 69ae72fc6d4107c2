/*
 * Sends a "beat" record to the BI service at a fixed interval. startPollingService stores the
 * context, sets the interval and posts the first delayed message. Each time the message fires,
 * onTimeOut sends one heartbeat and then posts the next one, so the chain runs until stop removes
 * the pending message. A beat is sent only when a user id and a server or zone id are known;
 * otherwise the round ends without a beat but the chain keeps going.
 */
package com.belrevex.overseas.sdk.handler;

import OpenUDID.OpenUDID_manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.SendBICallback;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计BI服务后台，每隔3分钟发送一次心跳
 */
public class BIPollingHandler {
    /**
     * The message code that identifies a pending heartbeat; stop removes messages by this code.
     */
    private static final int MSG_RUN_HEARTBEAT = 1101;
    /**
     * 180000 logs as "180s". startPollingService overwrites it, so its argument is milliseconds
     * too.
     */
    public static int BEAT_MILLIS = 180000; // 3 minutes, in milliseconds
    private static Context context;
    /**
     * Set on the first start and never cleared by stop, so a later start call, even after stop,
     * does not restart the chain; it only replaces the stored context.
     */
    private static AtomicBoolean isInitedHeartbeatThread = new AtomicBoolean(false);
    /**
     * Every thread gets its own Handler, all on the main looper; removeMessages only removes
     * messages posted by the same Handler, so stop must run on the thread that started the chain.
     */
    private static final ThreadLocal<Handler> sPrivateHandler = new ThreadLocal<Handler>() {
        @Override
        protected Handler initialValue() {
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_RUN_HEARTBEAT:
                        // Reads the static context rather than msg.obj, so the most recent
                        // startPollingService context is used.
                        onTimeOut(context);
                        break;
                    }
                }
            };
        }
    };

    public static void startPollingService(Context context, int beatMillis) {
        BIPollingHandler.context = context;
        //防止多开
        if (isInitedHeartbeatThread.compareAndSet(false, true)) {
            try {
                // Clears any beat this thread's handler still has pending before the interval is
                // replaced.
                stop();
                LogUtil.print("start heart beat");
                BEAT_MILLIS = beatMillis;
                loop(context);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * heartBeat catches its own exceptions, so a failed beat still schedules the next one.
     */
    private static void onTimeOut(Context context) {
        heartBeat(context);
        loop(context);
    }

    public static void stop() {
        try {
            sPrivateHandler.get().removeMessages(MSG_RUN_HEARTBEAT);
            LogUtil.print("heart beat stop");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loop(Context context) {
        LogUtil.print("heart beat wait " + (BEAT_MILLIS / 1000) + "s...");
        Message msg = sPrivateHandler.get().obtainMessage(MSG_RUN_HEARTBEAT, context);
        // With 180000 the next beat fires three minutes after this call; the logged value uses
        // integer division, so 1500 would log "1s".
        sPrivateHandler.get().sendMessageDelayed(msg, BEAT_MILLIS);
    }

    private static void heartBeat(Context context) {
        try {
            // 因游戏数据被回收产生的安全隐患
            if (BelrevexChannelInfo.getInstance() == null) {
                LogUtil.print("游戏数据被回收，心跳服务终止");
                return;

            }
            String uid = null;
            String clientid;
            String creative;
            String ip = null;
            String date;
            String time;
            String udid = null;
            JSONObject jsonObject = null;
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // Both formats use a fixed zone, so the result does not depend on the device's zone;
            // for example, 20:00 UTC is reported as 04:00 on the following date.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            jsonObject = new JSONObject();
            if (BelrevexChannelInfo.getInstance() != null) {
                // The + "" turns a null uid into the text "null", which is why the check below
                // rejects "null" as well as an empty value.
                uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid() + "";
                ip = BelrevexChannelInfo.getInstance().getClientIp();
            }
            clientid = HLSdk.getServerId();
            // A server id that is empty or "0" is replaced by the zone id.
            if (TextUtils.isEmpty(clientid) || clientid.equals("0")) {
                clientid = HLSdk.getZoneId();
            }
            creative = BuildPackageInfo.getInstance().getChannel();
            date = dateFormat.format(new Date());
            time = timeFormat.format(new Date());
            // OpenUDID is preferred; if it is not set up, ANDROID_ID is used, and if that fails
            // udid stays null and the "udid" field is left out.
            if (OpenUDID_manager.isInitialized()) {
                udid = OpenUDID_manager.getOpenUDID();
            }
            if (udid == null) {
                try {
                    udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning here skips only this beat, because the next one is already queued by
            // onTimeOut after this method returns.
            if (TextUtils.isEmpty(clientid) || clientid.equals("0") || TextUtils.isEmpty(uid) || uid.equals("null")) {
                LogUtil.print("clientid = " + clientid);
                LogUtil.print("uid = " + uid);
                LogUtil.print("user is not login");
                return;
            }
            // uid and clientid are always sent; each of the other fields is added only when it is
            // non-empty.
            jsonObject.put("uid", uid);
            jsonObject.put("clientid", clientid);
            if (!TextUtils.isEmpty(udid)) {
                jsonObject.put("udid", udid);
            }
            if (!TextUtils.isEmpty(ip)) {
                jsonObject.put("ip", ip);
            }
            if (!TextUtils.isEmpty(creative)) {
                jsonObject.put("creative", creative);
            }
            if (!TextUtils.isEmpty(date)) {
                jsonObject.put("date", date);
            }
            if (!TextUtils.isEmpty(time)) {
                jsonObject.put("time", time);
            }
            // The record is sent under the event name "beat"; the callback only logs the server's
            // reply.
            HLSdk.getApi().sendBIData(context, "beat", jsonObject.toString(), new SendBICallback() {

                @Override
                public void onSendBIResult(String result) {
                    LogUtil.print("onSendBIResult=" + result);
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
            T.show(context, "jsonString 不能为空", true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
