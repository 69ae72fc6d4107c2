/*
 * Stand-in for Google Play Games' real-time multiplayer client (a games service that cannot be had here):
 * only the type.
 */
package com.google.android.gms.games;

public class RealTimeMultiplayerClient {
}
