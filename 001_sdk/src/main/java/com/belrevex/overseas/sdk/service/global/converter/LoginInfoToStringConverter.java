/*
 * Serializes a global LoginInfo to JSON with a new Gson instance on each call; Gson omits null
 * fields by default.
 */
package com.belrevex.overseas.sdk.service.global.converter;

import com.google.gson.Gson;
import com.belrevex.overseas.sdk.service.global.bean.LoginInfo;

public class LoginInfoToStringConverter implements TypeConverter<LoginInfo, String> {
    /**
     * The bound account as a JSON string.
     */
    @Override
    public String convert(LoginInfo loginInfo) {
        return new Gson().toJson(loginInfo);
    }
}
