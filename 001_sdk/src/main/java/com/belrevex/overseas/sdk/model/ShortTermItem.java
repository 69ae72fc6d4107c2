package com.belrevex.overseas.sdk.model;

/**
 * A cash-card or short-term (SMS) item that the server offers for a pay channel.
 */
public class ShortTermItem {
    private String itemId;
    private String payChannel;
    private String payType;
    private String description;

    public String getItemId() {
        return itemId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayType() {
        return payType;
    }

    public String getDescription() {
        return description;
    }
}
