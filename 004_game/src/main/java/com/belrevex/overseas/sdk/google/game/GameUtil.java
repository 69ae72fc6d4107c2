/*
 * Looks up the Google Play Games player id for a signed-in Google account and reports it, or a
 * wrapped error, through a listener. The account is kept in static state that setAccount fills, so
 * setAccount must run before getGamePlayer or every lookup fails at once. getGamePlayer checks the
 * account, the channel's Google-game flag, the user's login state and the games-lite scope before
 * it asks PlayersClient for the current player asynchronously. If that task fails, the failure
 * listener passes the exception to handleException, which turns its status into a message and
 * reports an error with code -1.
 */
package com.belrevex.overseas.sdk.google.game;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;

public class GameUtil {

    /**
     * Error code for each precondition or permission failure in getGamePlayer, including
     * exceptions thrown while the request is built; failures of the asynchronous task use -1
     * instead.
     */
    private static final int GAME_ERR_LOGOUT = 0x10001;

    /**
     * Shared by all calls; while null, getGamePlayer reports an error without contacting the Games
     * API.
     */
    private static GoogleSignInAccount account;

    private static RealTimeMultiplayerClient mRealTimeMultiplayerClient;
    private static InvitationsClient mInvitationsClient;
    /**
     * Written only when a player lookup succeeds.
     */
    private static String mPlayerId;

    public static void getGamePlayer(Activity context, final ObserverOnNextAndErrorListener<String> listener) {
        // Any failed check reports GAME_ERR_LOGOUT and returns, so the listener gets a single
        // callback and no request is made.
        if (account == null || !BelrevexChannelInfo.getInstance().isUseGoogleGame() || BelrevexChannelInfo.getInstance().getUserLoginInfo() == null ||
                !BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser()) {
            listener.onError(new BelrevexException(GAME_ERR_LOGOUT, new RuntimeException("Please use Google game function after logging in with Google")));
            return;
        }
        try {
            if (!GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE)) {
                listener.onError(new BelrevexException(GAME_ERR_LOGOUT, new RuntimeException("No Google Game permission")));
                return;
            }
            PlayersClient playerClient = Games.getPlayersClient(context, account);
            // The result arrives asynchronously: on success the id is cached and then sent to
            // onNext; on failure the exception goes to handleException with the given detail text.
            playerClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    mPlayerId = player.getPlayerId();
                    listener.onNext(mPlayerId);
                }
            }).addOnFailureListener(createFailureListener("There was a problem getting the player id!",listener));
        } catch (Exception ex) {
            // A synchronous exception is logged and reported the same way as a missing scope.
            LogUtil.e(ex);
            listener.onError(new BelrevexException(GAME_ERR_LOGOUT, new RuntimeException("No Google Game permission")));
        }
    }

    private static OnFailureListener createFailureListener(final String msg,final ObserverOnNextAndErrorListener listener) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                handleException(e, msg,listener);
            }
        };
    }

    /**
     * Only ApiException carries a status; any other failure keeps status 0 and is reported as an
     * unexpected exception.
     */
    private static void handleException(Exception e, String details,ObserverOnNextAndErrorListener listener) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }


        String message = null;
        // Listed status codes map to fixed message keys, and any other nonzero status falls to
        // default, which uses the library's name for that code; for example, an ApiException with
        // INTERNAL_ERROR yields "internal_error".
        switch (status) {
            case 26595:
                message = "match_error_already_rematched";
                break;
            case 26506:
                message = "network_error_operation_failed";
                break;
            case GamesClientStatusCodes.INTERNAL_ERROR:
                message = "internal_error";
                break;
            case 26581:
                message = "status_multiplayer_error_not_trusted_tester";
                break;
            case 26591:
                message = "match_error_inactive_match";
                break;
            case 26597:
                message = "match_error_locally_modified";
                break;
            case 0:
                message = "unexpected_exception";
                break;
            default:
                message = String.format("unexpected_status %s", GamesClientStatusCodes.getStatusCodeString(status));
                break;

        }

        if (message == null) {
            return;
        }
        // For a non-API exception during the player lookup this builds "status_exception_error
        // There was a problem getting the player id!, status 0, <exception>,unexpected_exception".
        String errorString = String.format("status_exception_error %s, status %d, %s", details, status, e) + "," + message;
        listener.onError(new BelrevexException(-1, new RuntimeException(errorString)));
    }

    public static GoogleSignInAccount getAccount() {
        return account;
    }

    /**
     * Replaces the account for all later calls; passing null makes getGamePlayer report an error.
     */
    public static void setAccount(GoogleSignInAccount account) {
        GameUtil.account = account;
    }
}
