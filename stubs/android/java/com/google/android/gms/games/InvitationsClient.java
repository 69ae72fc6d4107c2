/*
 * Stand-in for Google Play Games' invitations client (a games service that cannot be had here): only the type.
 */
package com.google.android.gms.games;

public class InvitationsClient {
}
