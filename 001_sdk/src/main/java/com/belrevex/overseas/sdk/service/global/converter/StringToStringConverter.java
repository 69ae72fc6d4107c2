package com.belrevex.overseas.sdk.service.global.converter;

public class StringToStringConverter implements TypeConverter<String, String> {
    /**
     * A missing value becomes "", since an Rx map may not emit null.
     */
    @Override
    public String convert(String s) {
        return s == null ? "" : s;
    }
}
