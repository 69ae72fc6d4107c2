/*
 * Checks the SDK's calls into outside SDKs: Adjust, Facebook app events and sharing, Firebase
 * Analytics, AIHelp and the host fast-access SDK. Tests read what those libraries recorded: lists
 * such as Adjust.events and FirebaseAnalytics.events, AIHelpSupport's static fields,
 * FastSdk.userExtData and the Facebook SDK's own log lines. Because those records are static, the
 * @Before method empties them and resets the FacebookHelper singleton so each test starts clean.
 * Most tests init from a cached global config, set a uid as a login would, then call
 * setUserExtData or reportData and compare what each library got, including which keys were
 * renamed or dropped. Share tests follow the activity that Facebook starts for a result back into
 * the SDK's onActivityResult.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import OpenUDID.OpenUDID_manager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.overseas.sdk.Application.HLApplication;
import com.belrevex.overseas.sdk.api.FacebookShareCallback;
import com.belrevex.overseas.sdk.handler.ADHandler;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.EventReportType;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;
import com.belrevex.overseas.sdk.module.facebookshare.FacebookHelper;
import com.belrevex.overseas.sdk.module.googlefirebase.GoogleFirebase;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.aihelp.init.AIHelpSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs that reach outside SDKs: role data and event reports (Adjust, Facebook, Firebase), Facebook
 * share, the application start, the install referrer, AIHelp, the global host and the Adjust messages.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideSdkJobsTest extends SdkTestSupport {

    /**
     * Each share callback appends one line here, so a test compares the whole sequence of
     * outcomes.
     */
    private final List<String> shares = new ArrayList<>();
    private final FacebookShareCallback shareCallback = new FacebookShareCallback() {
        @Override
        public void onSuccess(String postId) {
            shares.add("onSuccess " + postId);
        }

        @Override
        public void onCancel() {
            shares.add("onCancel");
        }

        @Override
        public void onError(String msg) {
            shares.add("onError " + msg);
        }
    };

    @Before
    public void freshOutsideSdks() throws Exception {
        // Debug mode plus the APP_EVENTS logging behaviour make the Facebook SDK log each app
        // event it creates, which facebookEvent searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Clearing the singleton means no helper built in an earlier test is reused.
        setStatic(FacebookHelper.class, "mInstance", null);
        // These static records outlive a test; clearing them makes indexes such as events.get(0)
        // refer to this test's calls.
        Adjust.events.clear();
        AIHelpSupport.appId = null;
        AIHelpSupport.initializedCallback = null;
        AIHelpSupport.userConfig = null;
    }

    @Test
    public void roleDataGoesRenamedToFacebookAndFirebaseAndANewRoleToAiHelp() {
        initWithAiHelp();
        signIn(4242L);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        // The Firebase instance keeps earlier events, so they are cleared before the call under
        // test.
        firebase.events.clear();
        Map<String, String> role = new HashMap<>();
        role.put("ACTION", "2");
        role.put("ZONE_ID", "7");
        role.put("ROLE_ID", "r1");
        role.put("ROLE_NAME", "Ann");
        role.put("ROLE_LEVEL", "12");
        role.put("VIP", "3");
        // This empty GUILD value must be left out of both the Firebase and the Facebook event.
        role.put("GUILD", "");

        HLSdk.getApi().setUserExtData(activity, role);

        // Keys come out renamed: ZONE_ID as server_id, ROLE_ID as role_id and ROLE_LEVEL as
        // role_level, while Facebook gets the level as fb_level.
        Pair<String, Bundle> event = firebase.events.get(0);
        assertEquals("enter_server", event.first);
        assertEquals("7", event.second.getString("server_id"));
        assertEquals("r1", event.second.getString("role_id"));
        assertEquals("12", event.second.getString("role_level"));
        assertFalse(event.second.containsKey("guild"));
        String facebook = facebookEvent("enter_server");
        assertTrue(facebook, facebook.contains("\"fb_level\":\"12\"") && facebook.contains("\"role_name\":\"Ann\""));
        assertFalse(facebook, facebook.contains("guild"));
        assertEquals("r1", AIHelpSupport.userConfig.userId);
        // VIP 3 becomes the AIHelp tag "VIP3", and customData carries the uid as a string.
        assertEquals("VIP3", AIHelpSupport.userConfig.userTags);
        assertTrue(AIHelpSupport.userConfig.customData, AIHelpSupport.userConfig.customData.contains("\"userId\":\"4242\""));
    }

    @Test
    public void reportedEventsReachAdjustRenamedAndFacebookThroughItsWhitelist() throws Exception {
        initGlobalFromCache();
        signIn(4242L);
        // The SDK reads the ad id in the background; waiting for it lets the Adjust callback
        // parameters include it.
        String adid = awaitAdId();
        TreeMap<String, String> level = new TreeMap<>();
        level.put("LEVEL", "12");
        level.put("MAP", "north");

        HLSdk.getApi().reportData("LEVEL_UP", level);

        // The event name passes through as the Adjust token. LEVEL becomes ADJUST_REPORT_LEVEL,
        // MAP is dropped, and the device id, ad id and uid are added.
        AdjustEvent adjust = Adjust.events.get(0);
        assertEquals("LEVEL_UP", adjust.token);
        Map<String, String> sent = new HashMap<>();
        sent.put("ADJUST_REPORT_LEVEL", "12");
        sent.put("bi_device_id", OpenUDID_manager.getOpenUDID());
        sent.put("bi_gps_adid", adid);
        sent.put("uid", "4242");
        assertEquals(sent, adjust.callbackParameters);

        TreeMap<String, String> role = new TreeMap<>();
        role.put("ROLE_ID", "r1");
        // Type "4" logs Facebook's complete-registration event with registration method "game",
        // and the role id is not passed on.
        HLSdk.getApi().reportData("4", role);
        String facebook = facebookEvent("fb_mobile_complete_registration");
        assertTrue(facebook, facebook.contains("\"fb_registration_method\":\"game\""));
        assertFalse(facebook, facebook.contains("r1"));
    }

    @Test
    public void namedEventsAndTheTutorialSendOnlyWhatTheirWhitelistsName() {
        initGlobalFromCache();
        signIn(4242L);
        TreeMap<String, String> purchase = new TreeMap<>();
        purchase.put("ITEM_ID", "diamond_60");
        purchase.put("MAP", "north");

        HLSdk.getApi().reportData("PURCHASED", purchase);

        // PURCHASED logs as "purchased" with ITEM_ID as CONTENT_ID and a fixed CONTENT_TYPE of
        // product. MAP is outside the whitelist, so "north" is absent.
        String facebook = facebookEvent("purchased");
        assertTrue(facebook, facebook.contains("\"CONTENT_ID\":\"diamond_60\"") && facebook.contains("\"CONTENT_TYPE\":\"product\""));
        assertFalse(facebook, facebook.contains("north"));

        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        firebase.events.clear();
        Map<String, String> tutorial = new HashMap<>();
        tutorial.put("ACTION", "tutorial_complete");
        tutorial.put("ZONE_ID", "7");
        tutorial.put("ROLE_ID", "r1");
        HLSdk.getApi().setUserExtData(activity, tutorial);
        Bundle sent = firebase.events.get(0).second;
        // The tutorial bundle holds exactly these five keys, including role_name and server_name,
        // which the input never gave.
        assertEquals(new HashSet<>(Arrays.asList("uid", "role_id", "role_name", "server_id", "server_name")), sent.keySet());
        assertEquals("4242", sent.getString("uid"));
        assertEquals("r1", sent.getString("role_id"));
    }

    @Test
    public void deprecatedReportLooksTheAdjustTokenUpByTypeAndValues() {
        initGlobalFromCache();
        TreeMap<String, String> level = new TreeMap<>();
        level.put("level", "10");

        // The deprecated overload looks the Adjust token up from the report type and the values.
        // For level 10 the expected token is "lv10x5", and the raw level key stays a callback
        // parameter.
        HLSdk.getApi().reportData(EventReportType.ADJUST_REPORT_CURRENTLEVEL, level);

        assertEquals("lv10x5", Adjust.events.get(0).token);
        assertEquals("10", Adjust.events.get(0).callbackParameters.get("level"));
    }

    @Test
    public void linkShareOpensFacebooksDialogWithTheLinkAndItsCancelComesBack() {
        initGlobalFromCache();
        FaceBookShare share = new FaceBookShare();
        // An empty url is rejected before Facebook is called, with onError "url is empty".
        share.setUrl("");
        HLSdk.getApi().FacebookShareLink(share, shareCallback);
        assertEquals(Collections.singletonList("onError url is empty"), shares);
        shares.clear();

        share.setUrl("https://example.com/guild");
        share.setQuote("join us");
        HLSdk.getApi().FacebookShareLink(share, shareCallback);
        // The share starts FacebookActivity for a result; its protocol args bundle holds the link
        // and quote under "params".
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Bundle params = started.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
        assertEquals("https://example.com/guild", params.getString("link"));
        assertEquals("join us", params.getString("quote"));

        // Closing Facebook's dialog without posting comes back to the callback as onCancel.
        closeInFacebookActivity(started);
        assertEquals(Collections.singletonList("onCancel"), shares);

        // The game's activity is recreated: the next share shows from the new one.
        HLSdk.getApi().onDestroy(activity);
        // A new activity built after onDestroy. Init runs again with it, so the next share must
        // start from this activity, which GameActivity records.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity = game;
        initGlobalFromCache();
        HLSdk.getApi().FacebookShareLink(share, shareCallback);
        assertEquals(1, game.startedForResult.size());
    }

    /** A game activity that keeps what it starts for a result. */
    public static class GameActivity extends Activity {
        /**
         * Package-private so the test reads it directly. super is still called, so Robolectric
         * records the start too.
         */
        final List<Intent> startedForResult = new ArrayList<>();

        @Override
        public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            startedForResult.add(intent);
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /** Without the Facebook app (as here), Facebook's dialog can show neither photos nor videos, and the callback hears so at once. */
    @Test
    public void imageAndVideoShareThatTheDialogCannotShowFail() {
        initGlobalFromCache();
        FaceBookShare share = new FaceBookShare();
        // An 8 by 8 bitmap is enough to make a photo share.
        share.setPhotos(Collections.singletonList(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        HLSdk.getApi().FacebookShareImage(share, shareCallback);

        share.setUri(Uri.parse("file:///sdcard/clip.mp4"));
        HLSdk.getApi().FacebookShareVideo(share, shareCallback);

        // Both shares fail with the same message, and nothing was started for a result.
        assertEquals(Arrays.asList("onError Dialog can't show.", "onError Dialog can't show."), shares);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void applicationStartSetsTheContextStartsAdjustAndFirebaseAndReadsTheAdId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test runs, so these assertions check what
        // its start already set: the context, Adjust's config with its app token, and the
        // lifecycle hooks.
        assertSame(app, HLApplication.appContext);
        assertEquals("b3lrvx2adj01", Adjust.config.appToken);
        assertSame(app, Adjust.config.context);
        int resumes = Adjust.resumes;
        int pauses = Adjust.pauses;
        // One activity resume and pause must each raise Adjust's counters by exactly one.
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertEquals(resumes + 1, Adjust.resumes);
        assertEquals(pauses + 1, Adjust.pauses);
        String adid = awaitAdId();
        assertEquals(adid, HLSdk.googleADID);
        assertEquals(adid, AccessHttpService.getHeaders().get("gpsAdid"));

        // Clearing both singletons lets HLSdk.onCreate build Firebase again, which leaves entries
        // under the FirebaseAnalytics log tag.
        setStatic(GoogleFirebase.class, "instance", null);
        setStatic(FirebaseAnalytics.class, "instance", null);
        HLSdk.onCreate(app);
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void installReferrerBroadcastReachesAdjust() {
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName()).putExtra("referrer", "utm_source=guild_invite"));
        shadowOf(Looper.getMainLooper()).idle();

        // The referrer extra reaches Adjust unchanged.
        assertEquals("utm_source=guild_invite", Adjust.referrer);
    }

    @Test
    public void aiHelpStartsOnInitTakesTheCrmUserInfoAndIsResetOnLogout() {
        initWithAiHelp();
        // Init with useAiHelp true starts AIHelp with the app id, secret and domain from the
        // cached config.
        assertEquals("belrevex_platform_2001", AIHelpSupport.appId);
        assertEquals("aihelp_secret_2001", AIHelpSupport.appSecret);
        assertEquals("belrevex.aihelp.example", AIHelpSupport.domain);
        assertNotNull(AIHelpSupport.initializedCallback);

        signIn(4242L);
        Map<String, String> role = new HashMap<>();
        role.put("ROLE_ID", "r1");
        role.put("SERVER_ID", "9");
        // Passing true sets syncCrmInfo. With no role name given, userName falls back to
        // "anonymous", and the SDK writes the uid back into the caller's map as USERID.
        HLSdk.setAiHelpCRMUserInfo(activity, role, true);
        assertEquals("r1", AIHelpSupport.userConfig.userId);
        assertEquals("9", AIHelpSupport.userConfig.serverId);
        assertEquals("anonymous", AIHelpSupport.userConfig.userName);
        assertTrue(AIHelpSupport.userConfig.syncCrmInfo);
        assertEquals("4242", role.get("USERID"));

        HLSdk.getApi().logout(activity);
        // Logout sets AIHelp's userConfig back to null.
        assertNull(AIHelpSupport.userConfig);
    }

    @Test
    public void globalEventGoesToTheHostAndRequestHeadersAreSharedWithIt() throws Exception {
        // Resetting isInit makes init set up the SDK's headers again. The host header put next
        // must then appear among them.
        setStatic(AccessHttpService.class, "isInit", false);
        com.belrevex.open.fastaccess.channel.AccessHttpService.putHeader("hostSession", "hs-1");
        initGlobalFromCache();

        // The event reaches FastSdk as user ext data under the ACTION, CLASSFIELD and PHYLUM keys.
        HLSdk.reportGlobalEvent(activity, "click", "shop", "ui");

        Map<String, String> event = new HashMap<>();
        event.put("ACTION", "click");
        event.put("CLASSFIELD", "shop");
        event.put("PHYLUM", "ui");
        assertEquals(event, FastSdk.userExtData.get(FastSdk.userExtData.size() - 1));
        assertEquals("hs-1", AccessHttpService.getHeaders().get("hostSession"));
        String adid = awaitAdId();
        // The ad id read later lands in the host's headers too.
        assertEquals(adid, com.belrevex.open.fastaccess.channel.AccessHttpService.getHeaders().get("gpsAdid"));
    }

    @Test
    public void loginMessageSendsTheAdjustLoginTokenAndNothingWithoutThirdInfo() {
        initGlobalFromCache();
        // A handler on the main looper: its messages run only when the looper is idled.
        ADHandler handler = ADHandler.getInstance(Looper.getMainLooper());

        handler.sendEmptyMessage(ADHandler.EVENT_ACCESS_LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        // EVENT_ACCESS_LOGIN sends one Adjust event, whose token must be "lg7k2p".
        assertEquals("lg7k2p", Adjust.events.get(0).token);

        // With thirdInfo null the second message sends nothing, so the count stays at one.
        BuildPackageInfo.getInstance().setThirdInfo(null);
        handler.sendEmptyMessage(ADHandler.EVENT_ACCESS_LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Adjust.events.size());
    }

    private void initWithAiHelp() {
        // Turns AIHelp on by editing the cached config string before init.
        HLSdk.init(activity, initCallback, loginCallback, true, CACHED_GLOBAL_INIT.replace("\"useAiHelp\":false", "\"useAiHelp\":true"));
    }

    /** The player's account, as a login leaves it. */
    private void signIn(long uid) {
        // Sets only the uid on the stored user; no login request is made.
        BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().setUid(uid);
    }

    /** The install's advertising id, once the SDK has read it in the background (or after 2 s). */
    private String awaitAdId() throws InterruptedException {
        // Reads the id directly, then polls the host headers up to 100 times at 20 ms each (2 s)
        // until the SDK has put the same id there. The id is returned even if the wait runs out.
        String adid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        for (int i = 0; i < 100 && !adid.equals(com.belrevex.open.fastaccess.channel.AccessHttpService.getHeaders().get("gpsAdid")); i++) {
            Thread.sleep(20);
        }
        return adid;
    }

    /** The app event of that name as the real Facebook SDK logged its creation. */
    private static String facebookEvent(String name) {
        // Matches the "_eventName" JSON field in each logged message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.contains("\"_eventName\":\"" + name + "\"")) {
                return item.msg;
            }
        }
        // Returning a message rather than null makes the calling assertion print which event was
        // not found.
        return "no Facebook event " + name;
    }

    /** Runs the activity the share started as FacebookActivity, the player closes its dialog, and its result comes back. */
    private void closeInFacebookActivity(IntentForResult started) {
        // Builds FacebookActivity from the started intent. If it has not finished by itself,
        // pressing back on its dialog closes it.
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (!facebook.get().isFinishing()) {
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Hands the request code, result code and result intent back to the SDK's
        // onActivityResult, as Android would return them to the game activity.
        HLSdk.getApi().onActivityResult(activity, started.requestCode, shadowOf(facebook.get()).getResultCode(),
                shadowOf(facebook.get()).getResultIntent());
    }
}
