package com.belrevex.overseas.sdk.service.global.converter;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class StringToMap implements TypeConverter<String, Map<String, Object>> {
    /**
     * Parses a JSON object string; an empty value gives an empty map.
     */
    @Override
    public Map<String, Object> convert(String s) {
        if (TextUtils.isEmpty(s)) {
            return new HashMap<>();
        }
        return new Gson().fromJson(s, Map.class);
    }
}
