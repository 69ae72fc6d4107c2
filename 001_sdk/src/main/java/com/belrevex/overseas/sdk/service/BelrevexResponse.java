package com.belrevex.overseas.sdk.service;

/**
 * The oversea server's answer: code 0 carries data, any other code an error message.
 */
public class BelrevexResponse<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
