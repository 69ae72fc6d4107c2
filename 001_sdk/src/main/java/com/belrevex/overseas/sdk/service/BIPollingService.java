/*
 * Background service that sends a "beat" BI event at a fixed interval for as long as the game data
 * is alive. startPollingService arms a one-shot wakeup alarm that delivers the start action to
 * this service. onStartCommand then sends one heartbeat and calls startPollingService again, so
 * each beat schedules the next. stopPollingService cancels the pending start alarm and fires a
 * stop action at once, which makes the service stop itself. The PendingIntents, the AlarmManager
 * and the interval are static, so every call shares them.
 */
package com.belrevex.overseas.sdk.service;

import OpenUDID.OpenUDID_manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BIPollingService extends Service {


    /**
     * Created lazily and cached. The start and stop intents share request code 0 but carry
     * different actions, so the system keeps them as separate PendingIntents.
     */
    private static PendingIntent pendingIntent_start, pendingIntent_stop;
    private static AlarmManager manager;
    /**
     * Overwritten by every startPollingService call and reused when the service re-arms itself, so
     * the last period passed in stays in effect for all later beats.
     */
    public static int BEAT_SECONDS = 3 * 60;//默认3分钟
    private static final String ACTION_START = "com.belrevex.heartbeat.Services.start";
    private static final String ACTION_STOP = "com.belrevex.heartbeat.Services.stop";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.print("心跳服务被创建onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent stops the service without arming another alarm, which ends the
            // heartbeat chain.
            if (intent == null) {
                stopSelf();
                LogUtil.print("心跳服务重启Intent = null，服务终止");
                return START_NOT_STICKY;
            }
            LogUtil.print("intent.getAction()=" + intent.getAction());
            // Only the start action sends a beat and re-arms the alarm. Any other action,
            // including the one sent by stopPollingService, stops the service.
            if (ACTION_START.equals(intent.getAction())) {
                heartBeat(getApplicationContext());
                startPollingService(this, BEAT_SECONDS);
            } else {
                stopSelf();
            }
            super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // If the process is killed, this return value makes the system restart the service and
        // redeliver the last intent, so a start action resumes the beats.
        return START_REDELIVER_INTENT;
    }

    /**
     * 心跳
     *
     * @param context
     */

    private void heartBeat(Context context) {
        try {
            // A missing BelrevexChannelInfo instance means there is no game session to report, so
            // the service stops and the chain ends.
            if (BelrevexChannelInfo.getInstance() == null) {
                stopSelf();
                LogUtil.print("游戏数据被回收，心跳服务终止");
                return;
            }
            JSONObject jsonObject = null;
            // Locale.US keeps the digits in ASCII whatever the device locale is. Date and time use
            // the device's default time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

            jsonObject = new JSONObject();
            String uid = null;
            String ip = null;

            if (BelrevexChannelInfo.getInstance() != null) {
                // The uid is concatenated with an empty string, so a null uid becomes the text
                // "null". The check further down filters that text out.
                uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid() + "";
                ip = BelrevexChannelInfo.getInstance().getClientIp();
            }
            //注意：clientid为游戏ServerId
            String clientid = HLSdk.getServerId();
            String creative = BuildPackageInfo.getInstance().getChannel();
            String date = dateFormat.format(new Date());
            String time = hourFormat.format(new Date());
            String udid = null;

            // The OpenUDID value is preferred. ANDROID_ID is the fallback when the OpenUDID
            // manager is not initialized or returns null.
            if (OpenUDID_manager.isInitialized()) {
                udid = OpenUDID_manager.getOpenUDID();
            }
            if (udid == null) {
                udid = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
            // Each field is added only when it is non-empty, so the payload may lack any of these
            // keys. For example, with no login the JSON holds only udid, creative, date and time,
            // plus clientid and ip if they are known.
            if (!TextUtils.isEmpty(uid) && !uid.equals("null")) {
                jsonObject.put("uid", uid);
            }
            if (!TextUtils.isEmpty(udid)) {
                jsonObject.put("udid", udid);
            }
            if (!TextUtils.isEmpty(clientid)) {
                jsonObject.put("clientid", clientid);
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
            // The result is only logged: a failed send is not retried, and the next beat is
            // already scheduled by onStartCommand.
            HLSdk.getApi().sendBIData(getApplicationContext(), "beat", jsonObject.toString(), new SendBICallback() {
                @Override
                public void onSendBIResult(String info) {
                    LogUtil.print("onSendBIResult=" + info);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            T.show(context, "jsonString 不能为空", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.print("心跳服务销毁");

    }

    /**
     * 开始服务，period间隔时间
     *
     * @param context
     * @param period  相间隔时间
     */
    @SuppressLint("NewApi")
    public static void startPollingService(Context context, int period) {
        // Stored so that the service's own re-arm in onStartCommand keeps using this period.
        BEAT_SECONDS = period;
        if (pendingIntent_start == null) {
            Intent intent_start = new Intent(context, BIPollingService.class);
            intent_start.setAction(ACTION_START);
            pendingIntent_start = PendingIntent.getService(context, 0, intent_start,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }

        // The period is converted to milliseconds on the elapsed-realtime clock. For example, the
        // default 180 seconds gives a trigger 180000 ms from now, and deep sleep still counts
        // because the clock keeps running.
        long triggerAtTime = SystemClock.elapsedRealtime() + period * 1000;
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        }
        // From API 19 on, setExact schedules a single exact firing. Below that, setRepeating with
        // a zero interval serves as a one-shot alarm, as the inline note says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//版本4.4及以上
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                    pendingIntent_start);
        } else {
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                    0, pendingIntent_start);//0为不间隔，这样就是一次执行
        }
        LogUtil.print("it will start weigthing " + period + "s ...");
    }

    @SuppressLint("NewApi")
    public static void stopPollingService(Context context) {
        LogUtil.print("stopPollingService");
        // The start intent is rebuilt if needed so that cancel targets the same PendingIntent that
        // startPollingService registered.
        if (pendingIntent_start == null) {
            Intent intent_start = new Intent(context, BIPollingService.class);
            intent_start.setAction(ACTION_START);
            pendingIntent_start = PendingIntent.getService(context, 0, intent_start,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        }
        // Cancelling first keeps the alarm from delivering another start action after the stop.
        manager.cancel(pendingIntent_start);
        if (pendingIntent_stop == null) {
            Intent intent_stop = new Intent(context, BIPollingService.class);
            intent_stop.setAction(ACTION_STOP);
            pendingIntent_stop = PendingIntent.getService(context, 0,
                    intent_stop, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        // The trigger is set to now, so the stop action is delivered right away and
        // onStartCommand's non-start branch calls stopSelf.
        long triggerAtTime = SystemClock.elapsedRealtime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                    0, pendingIntent_stop);
        } else {
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                    0, pendingIntent_stop);
        }
    }


}
