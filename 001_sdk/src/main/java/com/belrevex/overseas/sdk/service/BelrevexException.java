package com.belrevex.overseas.sdk.service;

/**
 * An SDK request failure with its code: a server code, one of the codes below, or a local one.
 */
public class BelrevexException extends RuntimeException {
    // 验证过于频繁，需要验证码
    public static final int SECRET_VERIFY_LIMIT = -3001;
    // 渠道登录验证失败
    public static final int CHANNEL_LOGIN_VALIDATE_FAILED = -3002;
    // 渠道已绑定其他账号
    public static final int CHANNEL_BIND_RESULT = -3003;
    // 绑定后登录失败
    public static final int CHANNEL_BIND_LOGIN_FIAILED = -3004;
    // 删除账号失败
    public static final int CHANNEL_ACCOUNT_DELETE_FAILED = -3005;

    private final int code;

    public BelrevexException(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BelrevexException{code=" + code + ", msg=" + getMessage() + "}";
    }
}
