package com.belrevex.overseas.sdk.util;

import android.content.Context;

/**
 * The pay screens' toast; shows the message at once, like T.
 */
public class BelrevexToast {
    public static void makeText(Context context, String msg, boolean isLong) {
        T.show(context, msg, isLong);
    }
}
