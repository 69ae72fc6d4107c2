/*
 * Stand-in for Google Play Games' status codes (a games service that cannot be had here): their names are
 * the common status codes' names.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesClientStatusCodes extends CommonStatusCodes {
}
