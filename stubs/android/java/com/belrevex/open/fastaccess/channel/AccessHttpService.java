/*
 * Stand-in for the FastAccess host program's request headers (see FastSdk): the headers the host
 * sends, which the SDK reads and adds to.
 */
package com.belrevex.open.fastaccess.channel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AccessHttpService {
    private static final Map<String, String> headers = new HashMap<>();

    public static synchronized Map<String, String> getHeaders() {
        return new HashMap<>(headers);
    }

    public static synchronized void putHeader(String key, String value) {
        headers.put(key, value);
        Log.i("FastSdk", "header " + key + "=" + value);
    }
}
