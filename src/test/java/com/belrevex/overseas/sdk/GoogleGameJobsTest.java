/*
 * Checks what GameUtil.getGamePlayer reports once the SDK has logged in. It gives the account's id
 * when the account carries the games-lite scope, and an error with code 0x10001 otherwise. Each
 * test runs init and login through the support base, sets the account on GameUtil, then waits
 * until the listener writes either the player id or the error's code and message into one shared
 * field. The third test turns the channel's useGoogleGame flag off in the server settings before
 * init, so even the scoped account gets the not-signed-in error.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;

import com.belrevex.overseas.sdk.google.game.GameUtil;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Google Play Games player after login, and the 0x10001 errors while it cannot be had. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGameJobsTest extends SdkTestSupport {

    /**
     * An account holding Games.SCOPE_GAMES_LITE; its id "g1001" is the player id the success path
     * expects back.
     */
    private static final GoogleSignInAccount GAMES_ACCOUNT = new GoogleSignInAccount("g1001", Games.SCOPE_GAMES_LITE);
    /**
     * String concatenation prints the int constant before the message, matching the "code message"
     * form that gamePlayer builds in onError.
     */
    private static final String NOT_SIGNED_IN = 0x10001 + " Please use Google game function after logging in with Google";

    /**
     * Written by the listener callbacks and polled by await.
     */
    private String result;

    @Before
    public void serverUp() throws Exception {
        startServer();
    }

    /**
     * isGlobal picks the init mode passed to initFromServer. Login must have set loggedIn before
     * the game calls, since the error text asks for a Google login first.
     */
    private void initAndLogin(boolean isGlobal) throws InterruptedException {
        initFromServer(isGlobal);
        HLSdk.getApi().login(activity);
        await(() -> loggedIn != null);
    }

    /** The player id, or the error's code and message, that getGamePlayer gives for the account. */
    private String gamePlayer(GoogleSignInAccount account) throws InterruptedException {
        // Reset before each call so a previous answer is not taken for the new one.
        result = null;
        GameUtil.setAccount(account);
        GameUtil.getGamePlayer(activity, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String playerId) {
                result = playerId;
            }

            @Override
            public void onError(BelrevexException e) {
                result = e.getCode() + " " + e.getMessage();
            }
        });
        // Either callback leaves result non-null, so this wait ends on success or error alike.
        await(() -> result != null);
        return result;
    }

    @Test
    public void theSignedInAccountsPlayerAfterLogin() throws Exception {
        initAndLogin(true);
        assertEquals("g1001", gamePlayer(GAMES_ACCOUNT));
    }

    @Test
    public void noPlayerWithoutAnAccountOrWithoutTheGamesScope() throws Exception {
        initAndLogin(false);
        // A null account gives the not-signed-in error. An account made without the games scope
        // gets the separate permission message under the same code.
        assertEquals(NOT_SIGNED_IN, gamePlayer(null));
        assertEquals(0x10001 + " No Google Game permission", gamePlayer(new GoogleSignInAccount("g1002")));
    }

    @Test
    public void noPlayerWhenTheChannelTurnsGoogleGamesOff() throws Exception {
        // Edits the settings of channel "3001", which this non-global init uses, before init reads
        // them.
        server.settings().channel("3001").getAsJsonObject("init").addProperty("useGoogleGame", false);
        initAndLogin(false);
        assertEquals(NOT_SIGNED_IN, gamePlayer(GAMES_ACCOUNT));
    }
}
