/*
 * Stand-in for Google Sign-In's signed-in account (a sign-in service that cannot be had here): an account id
 * and the scopes the player granted to it.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    final Set<Scope> grantedScopes;

    public GoogleSignInAccount(String id, Scope... grantedScopes) {
        this.id = id;
        this.grantedScopes = new HashSet<>(Arrays.asList(grantedScopes));
    }

    public String getId() {
        return id;
    }
}
