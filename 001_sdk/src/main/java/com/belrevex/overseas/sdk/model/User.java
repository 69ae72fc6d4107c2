/*
 * Holds one account's identity and credentials (uid, access token, names, recovery values, device
 * id, email and phone) plus a free-form extendInfo map, and is Serializable so it can be stored or
 * passed whole. LoginInfo reads device_id and extendInfo from it, and isLoginedUser decides
 * whether the uid marks a signed-in account.
 */
package com.belrevex.overseas.sdk.model;

import android.app.Activity;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class User implements Serializable {

    private Long uid;
    private String channelUid;
    private String channel;
    private String access_token;
    private String username;
    private String recovery_id;
    private String recovery_code;
    private String device_id;
    private String email;
    private String phone;
    private String nikeName;

    /**
     * Starts as an empty map, but setExtendInfo accepts null, so readers such as the LoginInfo
     * constructor check for null before using it.
     */
    private Map<String, Object> extendInfo = new HashMap<>();

    public User() {
    }

    /**
     * username starts equal to nikeName; changing one of them later does not change the other.
     */
    public User(Long uid, String access_token, String nikeName) {
        super();
        this.uid = uid;
        this.access_token = access_token;
        this.nikeName = nikeName;
        this.username = nikeName;
    }

    /**
     * Leaves out email, phone, nikeName, the recovery values and extendInfo.
     */
    @Override
    public String toString() {
        return "帐号信息：" +
                "\nuid=" + uid +
                "\nchannel=" + channel +
                "\naccessToken=" + access_token +
                "\nusername=" + username +
                "\nchannelUid=" + channelUid +
                "\nUDID=" + device_id;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Routes the value the same way as LoginInfo.setEmailOrPhone: Util.checkPhone picks the field,
     * and the other field is left unchanged.
     */
    public void setEmailOrPhone(String emailOrPhone) {
        if (Util.checkPhone(emailOrPhone)) {
            this.phone = emailOrPhone;
        } else {
            this.email = emailOrPhone;
        }
    }

    /**
     * The activity decides which field is checked: when HLSdk.isPhone returns true, only phone
     * counts; otherwise only email counts. Both null and "" mean unbound.
     */
    public boolean isBindEmailOrPhone(Activity activity) {
        if (HLSdk.isPhone(activity)) {
            return phone != null && phone.length() > 0;
        }
        return this.email != null && this.email.length() > 0;
    }

    public String getPhone() {
        return phone;
    }


    /**
     * getAccess_token and getAccessToken return the same field.
     */
    public String getAccess_token() {
        return access_token;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRecovery_id() {
        return recovery_id;
    }

    public void setRecovery_id(String recovery_id) {
        this.recovery_id = recovery_id;
    }

    public String getRecovery_code() {
        return recovery_code;
    }

    public void setRecovery_code(String recovery_code) {
        this.recovery_code = recovery_code;
    }

    /**
     * A null uid, 0, or a negative value such as -1 all mean not signed in; only a uid of 1 or
     * above passes.
     */
    public boolean isLoginedUser(){
        return  (uid!=null) &&uid > 0;
    }

    /**
     * Returns the live map rather than a copy, so changes the caller makes show up in this User.
     */
    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }
}
