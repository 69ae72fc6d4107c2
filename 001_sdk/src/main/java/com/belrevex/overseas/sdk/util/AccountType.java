package com.belrevex.overseas.sdk.util;

/**
 * The kind of a login name; the type is the loginType path value of the oversea login.
 */
public enum AccountType {
    UNKNOWN(0),
    USERNAME(1),
    EMAIL(2);

    private final int type;

    AccountType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
