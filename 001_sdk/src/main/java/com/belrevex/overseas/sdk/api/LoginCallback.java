/*
 * Login listener for success with the user, failures, coded errors and logout.
 */
package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.User;

public interface LoginCallback {
    void onLoginSuccess(User user);
    void onLoginFailed(String msg);
    void loginErrInfo(String code, String errMsg);
    void onLogout();
}
