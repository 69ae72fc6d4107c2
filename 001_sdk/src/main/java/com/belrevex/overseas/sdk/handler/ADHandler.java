/*
 * Turns message codes into Adjust event reports, which go through the reflection wrapper
 * AdjustReflectUtil. Event tokens are looked up by key in the third-party map of BuildPackageInfo.
 * Callers get the single instance from getInstance and post EVENT_ACCESS_LOGIN or
 * EVENT_PURCHASE_BEGIN to it. A message is dropped when the package config, its third-party map or
 * the reflection instance is missing.
 */
package com.belrevex.overseas.sdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.reflection.AdjustReflectUtil;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.Map;
import java.util.TreeMap;

public class ADHandler extends Handler {

    private static ADHandler mADHandler;
    public static final int EVENT_ACCESS_LOGIN = 2001;
    // 进入购买界面事件通知
    public static final int EVENT_PURCHASE_BEGIN = 3001;

    private ADHandler() {
    }

    private ADHandler(Looper looper) {
        super(looper);
    }

    /**
     * The first call fixes the looper; later calls return the same instance and ignore their
     * argument. A null looper uses the no-argument constructor, which binds the handler to the
     * calling thread's looper.
     */
    public static ADHandler getInstance(Looper looper) {
        if (mADHandler == null) {
            if (looper == null) {
                mADHandler = new ADHandler();
            }
            else {
                mADHandler = new ADHandler(looper);
            }
        }
        return mADHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Without a config or third-party map there are no event tokens to look up, so the message
        // is dropped before anything is read from it.
        if (BuildPackageInfo.getInstance() == null || BuildPackageInfo.getInstance().getThirdInfo() == null) {
            return;
        }
        String amount = null;
        String currency = null;
        // A non-null msg.obj must be a Map, because the casts throw ClassCastException on any
        // other type; the amount and currency are read only when both keys are present.
        if (msg.obj != null && ((Map) msg.obj).containsKey("amount") && ((Map) msg.obj).containsKey("currency")) {
            amount = ((Map) msg.obj).get("amount").toString();   //支付时的金额数量
            currency = ((Map) msg.obj).get("currency").toString();  //支付时的货币类型
        }
        switch (msg.what) {
        case EVENT_ACCESS_LOGIN:
            LogUtil.print("发送adjust登录");
            if (AdjustReflectUtil.getInstance() == null) {
                break;
            }
            // If "ADJUST_REPORT_LOGIN" is absent from the map, get returns null and that null
            // token is passed on.
            AdjustReflectUtil.getInstance().Adjust_trackEvent(BuildPackageInfo.getInstance().getThirdInfo().get("ADJUST_REPORT_LOGIN"), null);
            break;
        case EVENT_PURCHASE_BEGIN:
            if (AdjustReflectUtil.getInstance() == null) {
                break;
            }
            // The purchase event passes an empty TreeMap as parameters, whereas the login event
            // passes null.
            AdjustReflectUtil.getInstance().Adjust_trackEvent(BuildPackageInfo.getInstance().getThirdInfo().get("ADJUST_REPORT_TOPURCHASE"), new TreeMap<String, String>());
            break;
        }
    }
}
