package com.belrevex.overseas.sdk.model;

/**
 * Pay types as the server names them in orders (pay_type).
 */
public enum ServerPayType {
    WALLET("wallet"),
    CASHCARD("cashcard"),
    DUANDAI("shortterm"),
    VAOTCPAY("vaotcpay");

    private final String type;

    ServerPayType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
