/*
 * Holds numeric login-type codes and two checks that compare a stored type with the Facebook and
 * Google codes.
 */
package com.belrevex.overseas.sdk.util;

/**
 * Login types as AccountManager stores them.
 */
public class LoginTypeConstants {
    // 游客
    public static final int GUEST = -2;
    public static final int FACEBOOK = 3;
    public static final int GOOGLE = 4;

    public static boolean isFacebookLogin(int loginType) {
        return loginType == FACEBOOK;
    }

    public static boolean isGoogleLogin(int loginType) {
        return loginType == GOOGLE;
    }
}
