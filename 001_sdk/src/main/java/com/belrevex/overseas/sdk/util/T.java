/*
 * Shows a short or long toast immediately; the caller must be on a thread with a Looper.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {
    public static void show(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
