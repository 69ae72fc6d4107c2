/*
 * Exercises the SDK's login flow against the server from the support base, in both global and
 * oversea init modes. Tests read server.store() (accounts keyed by device UDID, tokens mapped to
 * uids, BI records) to check that the client holds what the server issued. They also read the
 * callbacks list and the loggedIn field that the SDK's callbacks fill. Several cases idle or
 * advance the main looper through Robolectric's shadow to run posted work, and one reads a private
 * static handler by reflection to see the heartbeat stop. Any change made through
 * server.settings() comes before initFromServer so that init sees it.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.handler.BIPollingHandler;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.global.JsBridge;
import com.belrevex.overseas.sdk.service.global.TencentVerificationCode;
import com.belrevex.overseas.sdk.util.AccessHttpService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login against the server in both modes, logout, account switching, the captcha on the verify
 * limit, and login results broadcast by other parts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends SdkTestSupport {

    @Before
    public void serverUp() throws Exception {
        startServer();
    }

    /**
     * Looks up the uid the server stored for this device's account, keyed by the UDID the SDK
     * sends, so it can be compared with the client user's uid.
     */
    private Long deviceAccountUid() {
        return server.store().accounts.get(AccessHttpService.getUDID()).get("uid").getAsLong();
    }

    @Test
    public void globalLoginGivesTheDevicesAccountAndASecondCallWithinFiveSecondsOnlyWarns() throws Exception {
        initFromServer(true);
        User user = login();

        // A fresh device account on this server gets a uid above 10000.
        assertTrue(user.getUid() > 10000);
        assertEquals(user.getUid(), deviceAccountUid());
        // The access token maps back to the same uid in the server's token store, so the client
        // kept the token the server issued.
        assertEquals(user.getUid(), server.store().tokens.get(user.getAccessToken()));
        assertEquals(user, BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser());
        assertEquals(user, BelrevexHttpMethods.getInstance().getUser());

        // A second login right after the first is refused locally with the warning toast. The
        // callbacks list then holds only init success and the first login success.
        HLSdk.getApi().login(activity);
        assertEquals(activity.getString(R.string.hl_login_text_warnig), ShadowToast.getTextOfLatestToast());
        // Runs anything posted to the main looper, so a late callback from the second call would
        // appear in the list before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onInitSuccess", "onLoginSuccess " + user.getUid()), callbacks);
    }

    @Test
    public void aLoginAfterAChannelBindSendsNoneOfTheBindsKeys() throws Exception {
        initFromServer(true);
        // Records which bind callback fired; the test only needs one of them before it logs in.
        List<String> bind = new ArrayList<>();
        Map<String, Object> entity = new HashMap<>();
        entity.put("channel", "facebook");
        BelrevexHttpMethods.getInstance().bindChannelOrLogin(activity, entity, new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                bind.add("onNext");
            }

            @Override
            public void onError(BelrevexException e) {
                bind.add("onError");
            }
        });
        await(() -> !bind.isEmpty());

        login();
        // Finds the first GET to trialLogin2.hl under the SDK's log tag. get() throws if the login
        // made no such request, which fails the test.
        String trial = ShadowLog.getLogsForTag("BelrevexSDK").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("request: GET") && msg.contains("trialLogin2.hl")).findFirst().get();
        // The logged line is the assertion message, so the full request shows if a bind key leaked
        // into it.
        assertFalse(trial, trial.contains("bindTag"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void overseaLoginStartsTheHeartbeatAndOnDestroyClearsTheSdkAndStopsIt() throws Exception {
        initFromServer(false);
        User user = login();

        assertEquals(user.getUid(), deviceAccountUid());
        assertEquals(user.getUid(), server.store().tokens.get(user.getAccessToken()));
        assertTrue(BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser());
        Map<String, String> role = new HashMap<>();
        role.put("ACTION", "3");
        role.put("SERVER_ID", "12");
        HLSdk.getApi().setUserExtData(activity, role);
        // Advances the main looper three minutes of virtual time so the heartbeat fires. Its BI
        // record reaches the server off this thread, so await polls for it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        await(() -> server.store().biRecords.size() == 1);
        assertEquals("beat", server.store().biRecords.get(0).get("metric").getAsString());

        Intent fromNotification = new Intent("open_mail");
        // onNewIntent replaces the activity's intent, as the next assertion checks.
        HLSdk.getApi().onNewIntent(activity, fromNotification);
        assertEquals(fromNotification, activity.getIntent());
        // sPrivateHandler is a ThreadLocal of Handler. Read on this test thread, it yields the
        // handler that queues message 1101, which must be pending before onDestroy and gone after
        // it.
        Field beats = BIPollingHandler.class.getDeclaredField("sPrivateHandler");
        beats.setAccessible(true);
        Handler beat = ((ThreadLocal<Handler>) beats.get(null)).get();
        assertTrue(beat.hasMessages(1101));
        HLSdk.getApi().onDestroy(activity);
        // onDestroy also drops the API instance, so getApi returns null afterwards.
        assertNull(HLSdk.getApi());
        assertFalse(beat.hasMessages(1101));
    }

    @Test
    public void loginBeforeInitSucceededDoesNothing() throws Exception {
        // Renaming channel 2001 and removing its init block makes init fail, as the first callback
        // shows.
        server.settings().channel("2001").addProperty("channel", "another");
        server.settings().channel("2001").remove("init");
        initFromServer(true);
        assertTrue(callbacks.get(0).startsWith("onInitFail"));

        HLSdk.getApi().login(activity);
        // Sleeping and then idling gives any stray login request or callback time to land. Only
        // the init failure remains, and the server created no account.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks.size());
        assertTrue(server.store().accounts.isEmpty());
    }

    @Test
    public void logoutClearsTheUserAndRoleAndAccountManageLogsTheSameDeviceInAgain() throws Exception {
        initFromServer(true);
        User first = login();
        Map<String, String> role = new HashMap<>();
        role.put("ACTION", "3");
        role.put("ZONE_ID", "4");
        role.put("SERVER_ID", "12");
        HLSdk.getApi().setUserExtData(activity, role);

        HLSdk.getApi().logout(activity);
        assertEquals("onLogout", callbacks.get(callbacks.size() - 1));
        // Logout resets zone and server id to empty strings, not null.
        assertEquals("", HLSdk.getZoneId());
        assertEquals("", HLSdk.getServerId());
        assertFalse(BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser());
        assertNull(BelrevexHttpMethods.getInstance().getUser());

        // Cleared so the await below waits for the login that accountManage starts, not the
        // earlier one.
        loggedIn = null;
        HLSdk.getApi().accountManage();
        await(() -> loggedIn != null);
        // From index 2 the list holds logout's onLogout, a second onLogout from accountManage,
        // then a login that reuses the device's account (same uid) with a new token.
        assertEquals(Arrays.asList("onLogout", "onLogout", "onLoginSuccess " + first.getUid()), callbacks.subList(2, 5));
        assertEquals(first.getUid(), loggedIn.getUid());
        assertNotEquals(first.getAccessToken(), loggedIn.getAccessToken());
    }

    private TencentVerificationCode loginUntilTheCaptchaShows() throws Exception {
        // A verifyAfterLogins of 0 makes the very first login hit the verify limit, so the captcha
        // is required.
        server.settings().channel("2001").addProperty("verifyAfterLogins", 0);
        initFromServer(true);
        HLSdk.getApi().login(activity);
        // The captcha dialog appears only after the server answers, hence the wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof TencentVerificationCode);
        return (TencentVerificationCode) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theVerifyLimitShowsTheCaptchaWhoseResultResendsTheLogin() throws Exception {
        TencentVerificationCode captcha = loginUntilTheCaptchaShows();
        assertTrue(captcha.isShowing());
        // Only onInitSuccess so far: the login is held by the captcha.
        assertEquals(1, callbacks.size());

        WebView page = captcha.findViewById(R.id.hl_webview);
        // The captcha page exposes the JsBridge as "jsContext". Posting a ret 0 result with ticket
        // and randstr, as the page does after a solved captcha, resends the login.
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("jsContext");
        bridge.postMessage("{\"ret\":0,\"ticket\":\"t03Xb\",\"randstr\":\"@kQ9\"}");
        await(() -> loggedIn != null);
        // On that result the dialog closes and the resent login creates the device's account.
        assertFalse(captcha.isShowing());
        assertEquals(loggedIn.getUid(), deviceAccountUid());
    }

    @Test
    public void leavingTheCaptchaGivesLoginErrInfo() throws Exception {
        TencentVerificationCode captcha = loginUntilTheCaptchaShows();
        // The back key cancels the captcha. The login then reports loginErrInfo with
        // SECRET_VERITY_LIMIT and the captcha string, and no account exists on the server.
        captcha.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(captcha.isShowing());
        assertEquals("loginErrInfo SECRET_VERITY_LIMIT " + activity.getString(R.string.hl_dialog_verification_code),
                callbacks.get(callbacks.size() - 1));
        assertTrue(server.store().accounts.isEmpty());
    }

    @Test
    public void loginResultsBroadcastByOtherPartsReachTheCallback() throws Exception {
        initFromServer(true);
        User user = new User(20002L, "tok-20002", "fan");
        // The broadcast user carries this device's UDID as its device id.
        user.setDevice_id(AccessHttpService.getUDID());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);

        // Both intents use the SDK's local LOGIN action: the first has loginResult true and a
        // LoginInfo, the second false with failMsg. They are delivered on the main looper, hence
        // the idle below.
        broadcasts.sendBroadcast(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN")
                .putExtra("loginResult", true).putExtra("user", new LoginInfo(user, 1, "fan")));
        broadcasts.sendBroadcast(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN")
                .putExtra("loginResult", false).putExtra("failMsg", "wrong password"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onInitSuccess", "onLoginSuccess 20002", "onLoginFailed wrong password"), callbacks);
        // The success broadcast stores the user in BelrevexChannelInfo, and the later failure does
        // not clear it.
        assertEquals(Long.valueOf(20002), BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid());
    }
}
