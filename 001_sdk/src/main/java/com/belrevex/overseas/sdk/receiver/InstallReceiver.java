/*
 * Adds FLAG_INCLUDE_STOPPED_PACKAGES to the received intent, logs the call, and passes the context
 * and intent to the Adjust referrer receiver through AdjustReflectUtil.
 */
package com.belrevex.overseas.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevex.overseas.sdk.reflection.AdjustReflectUtil;
import com.belrevex.overseas.sdk.util.LogUtil;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        LogUtil.logEvent("InstallReceiver onReceive");
        AdjustReflectUtil.AdjustReferrerReceiver_onReceive(context, intent);
    }
}
