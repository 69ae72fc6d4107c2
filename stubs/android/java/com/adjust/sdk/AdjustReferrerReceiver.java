/*
 * Stand-in for the Adjust SDK's install referrer receiver (see Adjust): hands the broadcast's
 * "referrer" extra to Adjust.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Adjust.referrer = intent.getStringExtra("referrer");
        Log.i(Adjust.TAG, "install referrer " + Adjust.referrer);
    }
}
