package com.belrevex.overseas.sdk.util;

import java.util.Map;

public class FormatUtil {
    /**
     * Rewrites a flag value as "1" or "0": "true" and non-zero integers give "1", "false" and zero
     * give "0", anything else gives the default.
     */
    public static void checkIntegerBoolean(Map<String, String> params, String key, boolean defaultValue) {
        String value = params.get(key);
        boolean flag = defaultValue;
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            flag = Boolean.parseBoolean(value);
        } else {
            try {
                flag = Integer.parseInt(value) != 0;
            } catch (NumberFormatException e) {
                // 非法值使用默认值
            }
        }
        params.put(key, flag ? "1" : "0");
    }
}
