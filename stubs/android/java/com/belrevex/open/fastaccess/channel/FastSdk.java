/*
 * Stand-in for the FastAccess host program that loads the global build (it cannot be had here): keeps
 * each custom event map the SDK hands it for the caller to read, and logs it.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FastSdk {
    public static final List<Map<String, String>> userExtData = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void setUserExtData(Context context, Map<String, String> data) {
        userExtData.add(data);
        Log.i("FastSdk", "user ext data " + data);
    }
}
