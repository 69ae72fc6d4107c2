/*
 * Snapshot of one login: the User, a login type code and the current account, plus account,
 * password, email and phone fields that callers fill in through setters. The constructor copies
 * the user's device id and reads an optional bindChannelTag from the user's extendInfo.
 */
package com.belrevex.overseas.sdk.model;

import com.belrevex.overseas.sdk.util.Util;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private User user;
    private int loginType;
    private String curAccount;
    private String account;
    private String password;
    private String email;
    private String phone;
    private String device_id;
    private Integer bindChannelTag;

    public LoginInfo(User user,int loginType , String curAccount) {
        this.user = user;
        this.loginType = loginType;
        this.curAccount = curAccount;
        // With a null user, both device_id and bindChannelTag stay null.
        if (user!=null){
            device_id = user.getDevice_id();
            if(user.getExtendInfo()!=null&&!user.getExtendInfo().isEmpty()) {
                Object obj = user.getExtendInfo().get("bindChannelTag");
                // Only numeric values count, and they are cut to an int: 3.0 becomes 3 and 2.9
                // becomes 2. A string such as "3" is ignored and leaves the tag null.
                if (obj instanceof Number) {
                    bindChannelTag = ((Number) obj).intValue();
                }
            }
        }
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * These checks only test for null, so an empty string still counts as bound.
     */
    public boolean isBindPhone(){
        return  phone!= null;
    }

    public boolean isBindAccount(){
        return  account!=null;
    }

    public boolean isBindEmail(){
        return  email!= null;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Writes only one of the two fields, as Util.checkPhone decides; the other field keeps
     * whatever it held.
     */
    public void setEmailOrPhone(String emailOrPhone) {
        if (Util.checkPhone(emailOrPhone)){
            this.phone = emailOrPhone;
        }else{
            this.email = emailOrPhone;
        }
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the same value as getDevice_id.
     */
    public String getUdid(){
        return device_id;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getCurAccount() {
        return curAccount;
    }

    public Integer getBindChannelTag() {
        return bindChannelTag;
    }

    public void setBindChannelTag(Integer bindChannelTag) {
        this.bindChannelTag = bindChannelTag;
    }
}
