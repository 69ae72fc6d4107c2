/*
 * Collects the details of a purchase order in one shared, lazily created instance that callers
 * fill through setters and later read back. getGoodsInfo turns that instance into a GoodsInfo by
 * writing it to JSON with Gson and parsing the JSON back as the other type, so the two types
 * exchange data by matching field names. Since there is only one instance and nothing here resets
 * it, values from a previous order stay until they are overwritten.
 */
package com.belrevex.overseas.sdk.model;

import com.google.gson.Gson;

public class OrderInfo {

    private int channelId; // 应用渠道号
    private String uid; // 用户Id
    private String itemId;
    private long itemAmount;
    private String itemName;
    private String orderId; // 游戏订单号
    private String zoneId;
    private int sanbox; // 沙盒,默认为关
    private String currencyCode; // 币种
    private String channel;
    private String extInfo;
    private String callbackUrl;
    private String payType;

    /**
     * The private constructor makes this the only way to get an OrderInfo: the first call creates
     * the instance, and every later call returns that same object.
     */
    public static OrderInfo getInstance() {
        if (mOrderInfo == null) {
            mOrderInfo = new OrderInfo();
        }
        return mOrderInfo;
    }

    private static OrderInfo mOrderInfo;
    /**
     * One shared Gson instance serves every getGoodsInfo call.
     */
    private static Gson gson = new Gson();

    /**
     * Returns a new GoodsInfo on each call, filled only from fields whose JSON names match fields
     * in GoodsInfo. Gson by default skips static fields such as mOrderInfo and gson, and leaves
     * null values out of the JSON.
     */
    public static GoodsInfo getGoodsInfo() {
        return gson.fromJson(gson.toJson(OrderInfo.getInstance()), GoodsInfo.class);
    }

    @Override
    public String toString() {
        // Puts each field on its own line.
        return "OrderInfo{" +
                "\nchannelId=" + channelId +
                ", \nserverId=" + serverId +
                ", \nzoneId='" + zoneId + '\'' +
                ", \nsanbox=" + sanbox +
                ", \nitemAmount=" + itemAmount +
                ", \nchannel='" + channel + '\'' +
                ", \nuid='" + uid + '\'' +
                ", \nitemId='" + itemId + '\'' +
                ", \nitemName='" + itemName + '\'' +
                ", \norderId='" + orderId + '\'' +
                ", \nextInfo='" + extInfo + '\'' +
                ", \ncurrencyCode='" + currencyCode + '\'' +
                ", \npayType='" + payType + '\'' +
                ", \ncallbackUrl='" + callbackUrl + '\'' +
                ", \norderId='" + orderId + '\'' +
                '}';
    }

    /**
     * Declared apart from the other fields, but still part of both toString and the JSON that
     * getGoodsInfo builds.
     */
    private String serverId;

    private OrderInfo() {
    }


    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannel() {
        return channel;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public long getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(long itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getSanbox() {
        return sanbox;
    }

    public void setSanbox(int sanbox) {
        this.sanbox = sanbox;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }


}
