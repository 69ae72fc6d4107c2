/*
 * Stand-in for Google Sign-In (a sign-in service that cannot be had here): tells whether an account was
 * granted the scopes asked for.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account.grantedScopes.containsAll(Arrays.asList(scopes));
    }
}
