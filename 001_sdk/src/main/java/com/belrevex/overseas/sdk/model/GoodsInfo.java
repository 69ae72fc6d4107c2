/*
 * Mutable bean for one purchase request, carrying item, price, routing and server fields through
 * plain getters and setters with no checks.
 */
package com.belrevex.overseas.sdk.model;

/**
 * What the game buys. The field names match OrderInfo's, so OrderInfo.getGoodsInfo can copy an
 * order into it.
 */
public class GoodsInfo {
    private String itemId;
    private String itemName;
    /**
     * A primitive long, so an amount that was never set reads as 0, not null, and cannot be told
     * apart from an explicit zero.
     */
    private long itemAmount;
    private String currencyCode;
    private String extInfo;
    /**
     * Kept as a free string; nothing here ties it to the values of ServerPayType.
     */
    private String payType;
    private String callbackUrl;
    private String zoneId;
    /**
     * zoneId and serverId are independent strings, and either may stay null.
     */
    private String serverId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(long itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
