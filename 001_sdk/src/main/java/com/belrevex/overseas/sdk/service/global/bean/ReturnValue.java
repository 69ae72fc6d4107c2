package com.belrevex.overseas.sdk.service.global.bean;

/**
 * The global server's answer: code "SUCCESS" carries value; any other code names the error, with
 * desc telling it.
 */
public class ReturnValue<T> {
    public static final String SUCCESS = "SUCCESS";

    private String code;
    private String desc;
    private String group;
    private T value;

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroup() {
        return group;
    }

    public T getValue() {
        return value;
    }
}
