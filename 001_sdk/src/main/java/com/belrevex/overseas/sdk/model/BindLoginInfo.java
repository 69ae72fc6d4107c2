/*
 * Plain holder for the username, email and phone bound to an account. Every field starts as null,
 * and the setters store values without any check.
 */
package com.belrevex.overseas.sdk.model;

/**
 * What the current account is bound to.
 */
public class BindLoginInfo {
    private String username;
    private String email;
    private String phone;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
