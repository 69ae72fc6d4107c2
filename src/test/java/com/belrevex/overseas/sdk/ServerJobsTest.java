/*
 * Drives the SDK's server-backed calls under Robolectric against the local test server from
 * SdkTestSupport. Tests shape the server's answers through server.settings(), call the SDK, then
 * read what the server kept through server.store() or what came back through callbacks and result
 * lists. Most tests start with initFromServer, whose flag picks global mode (true, channel 2001)
 * or oversea mode (false, channel 3001), then fake a login and a role with the private helpers.
 * Timed work on the main looper is advanced with idleFor rather than real sleeping.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.belrevex.overseas.sdk.handler.BIPollingHandler;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BIPollingService;
import com.belrevex.overseas.sdk.service.interceptor.RetryIntercepter;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that need only the server: init in both modes, BI data and heartbeat, the third-party
 * support check and the activation that pay reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends SdkTestSupport {

    @Before
    public void serverUp() throws Exception {
        startServer();
    }

    @Test
    public void globalInitInstallsTheSwitchesTheServerAnswers() throws Exception {
        // The object returned is the server's own init settings for channel 2001, so properties
        // added here appear in the init answer and must reach BelrevexChannelInfo.
        JsonObject switches = server.settings().channel("2001").getAsJsonObject("init");
        switches.addProperty("showFW", true);
        switches.addProperty("showpp", true);
        switches.addProperty("captchaAppId", "190000777");

        initFromServer(true);

        assertEquals(Collections.singletonList("onInitSuccess"), callbacks);
        assertEquals(Integer.valueOf(2001), initChannel.getId());
        assertEquals(Integer.valueOf(301), initChannel.getProductId());
        BelrevexChannelInfo info = BelrevexChannelInfo.getInstance();
        assertTrue(info.isForum());
        assertTrue(info.isUsePaypal());
        assertTrue(info.isUseThirdPay());
        assertFalse(info.isUseXsolla());
        assertEquals("190000777", info.getCaptchaAppId());
        // Init alone does not leave a logged-in user.
        assertFalse(info.getUserLoginInfo().getUser().isLoginedUser());
    }

    @Test
    public void overseaInitInstallsTheChannelInfoTheServerAnswers() throws Exception {
        JsonObject channelInfo = server.settings().channel("3001").getAsJsonObject("init");
        channelInfo.addProperty("useBluePay", true);
        channelInfo.addProperty("biGameId", "9377");

        initFromServer(false);

        assertEquals(Collections.singletonList("onInitSuccess"), callbacks);
        assertEquals(Integer.valueOf(3001), initChannel.getId());
        assertEquals(Integer.valueOf(302), initChannel.getProductId());
        BelrevexChannelInfo info = BelrevexChannelInfo.getInstance();
        assertTrue(info.isUseBluePay());
        assertFalse(info.isUseXsolla());
        assertEquals("9377", info.getBiGameId());
        assertEquals("127.0.0.1", info.getClientIp());

        // Without a context to read its config, the SDK keeps the built-in defaults.
        assertEquals("https://oversea.example/api", BuildPackageInfo.init(null, false).getAccessOpenApiUrl());
    }

    @Test
    public void initWithTheServerDownFailsAndItsRetryDialogInitsOnceTheServerIsBack() throws Exception {
        // With the server stopped, init's request fails and the failure callback reports code -1.
        stopServer();

        initFromServer(true);

        // The callback text doubles as the assert message, so a failure shows what init actually
        // reported.
        assertTrue(callbacks.get(0), callbacks.get(0).startsWith("onInitFail init Exception: code=[-1]"));
        assertFalse(HLSdk.initSuccess);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.hl_init_fail_dialog_msg), shadowOf(dialog).getMessage());

        // The server must be back before the click, because the dialog's positive button runs init
        // again.
        startServer();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> callbacks.size() == 2);
        assertEquals("onInitSuccess", callbacks.get(1));
        assertTrue(HLSdk.initSuccess);
    }

    @Test
    public void sendBIDataStoresTheRecordHLSdkBuildsAndInvalidJsonSendsNothing() throws Exception {
        initFromServer(false);
        List<String> results = new ArrayList<>();
        HLSdk.getApi().sendBIData(activity, "guild_open", "{}", results::add);
        await(() -> !results.isEmpty());
        // This first record is sent before any login, so its json carries no userid.
        assertFalse(server.store().biRecords.get(0).getAsJsonObject("json").has("userid"));
        // Cleared so the next await waits for the second send's result, not this one.
        results.clear();

        logIn(7001L);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        // Invalid JSON is refused with a toast and nothing is sent, which the record count of two
        // below confirms.
        HLSdk.getApi().sendBIData(activity, "guild_join", "{guild:", results::add);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("jsonString 不能为空"));

        HLSdk.getApi().sendBIData(activity, "guild_join", "{\"guild\":\"7\",\"extra\":\"lv:5\"}", results::add);
        await(() -> !results.isEmpty());

        assertEquals(2, server.store().biRecords.size());
        JsonObject record = server.store().biRecords.get(1);
        // The callback's result string wraps the stored record under "data", so the two must be
        // equal.
        assertEquals(record, JsonParser.parseString(results.get(0)).getAsJsonObject().get("data"));
        assertEquals(Arrays.asList("guild_open", "guild_join"), metrics());
        assertEquals("9302", record.get("gameid").getAsString());
        JsonObject json = record.getAsJsonObject("json");
        assertEquals("7", json.get("guild").getAsString());
        assertEquals("7001", json.get("userid").getAsString());
        // The SDK appends idfv and source to the caller's extra, comma-separated: "lv:5" becomes
        // "lv:5,idfv:null,source:android".
        assertEquals("lv:5,idfv:null,source:android", json.get("extra").getAsString());
        assertEquals("a1b2c3d4", json.get("udid").getAsString());
    }

    /** The SDK's clients retry a failing request three times, however many other requests fail meanwhile. */
    @Test
    public void eachFailingRequestGetsItsOwnThreeRetries() throws Exception {
        // Attempts per path; a concurrent map, because the first request's thread and the test
        // thread both count.
        Map<String, Integer> tries = new ConcurrentHashMap<>();
        CompletableFuture<Void> secondDone = new CompletableFuture<>();
        // RetryIntercepter sits before the counting interceptor, so every retry passes through the
        // count; one try plus three retries gives four.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryIntercepter(3)).addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            // The first request's third try lasts until the second request has ended.
            if (tries.merge(path, 1, Integer::sum) == 3 && path.equals("/first")) {
                // The third try of /first blocks until /second is done, so the second request uses
                // all its retries while the first is mid-retry; orTimeout caps the wait at ten
                // seconds.
                secondDone.orTimeout(10, TimeUnit.SECONDS).join();
            }
            // chain.proceed is never called, so no connection is tried and every attempt gets 503.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("down")
                    .body(ResponseBody.create(null, "")).build();
        }).build();
        Thread first = new Thread(() -> {
            try {
                client.newCall(new Request.Builder().url("http://sdk:38080/first").build()).execute().close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        first.start();
        // Waits until /first is blocked inside its third try.
        await(() -> tries.getOrDefault("/first", 0) == 3);

        client.newCall(new Request.Builder().url("http://sdk:38080/second").build()).execute().close();
        // Releases /first, whose fourth try then runs; join waits for it.
        secondDone.complete(null);
        first.join();

        // Four each means the second request's failures did not use up the first's retries.
        assertEquals(Integer.valueOf(4), tries.get("/second"));
        assertEquals(Integer.valueOf(4), tries.get("/first"));
    }

    @Test
    public void handlerBeatsOnlyWhileLoggedInWithAServerIdAndNotAfterStop() throws Exception {
        initFromServer(false);
        logIn(7002L);
        BIPollingHandler.startPollingService(activity, 60_000);
        // One interval passes logged in but without a server id; the single beat asserted below
        // shows none was sent in it.
        idleFor(60_000);

        // Giving a server id through setUserExtData is what lets the next interval beat.
        setRole("4", "12");
        idleFor(60_000);
        await(() -> !metrics().isEmpty());
        assertEquals(Collections.singletonList("beat"), metrics());
        assertEquals("12", server.store().biRecords.get(0).get("clientid").getAsString());
        JsonObject beat = server.store().biRecords.get(0).getAsJsonObject("json");
        assertEquals("7002", beat.get("uid").getAsString());
        assertEquals("12", beat.get("clientid").getAsString());
        assertEquals("googleplay", beat.get("creative").getAsString());

        BIPollingHandler.stop();
        // Ten minutes of looper time after stop, plus a short real sleep for any send already on
        // its way, must add no beat.
        idleFor(600_000);
        Thread.sleep(300);
        assertEquals(1, metrics().size());
    }

    @Test
    public void serviceBeatsWhenItsAlarmFiresAndStopCancelsTheAlarm() throws Exception {
        initFromServer(false);
        logIn(7003L);
        setRole("4", "21");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        BIPollingService.startPollingService(activity, 180);
        // Cleared so that the next started service read is the one the fired alarm starts.
        shadowOf(activity.getApplication()).clearStartedServices();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the test creates the service from that
        // intent and delivers its start command itself.
        Robolectric.buildService(BIPollingService.class, start).create().startCommand(0, 1);
        await(() -> !metrics().isEmpty());

        JsonObject beat = server.store().biRecords.get(0).getAsJsonObject("json");
        assertEquals("7003", beat.get("uid").getAsString());
        assertEquals("21", beat.get("clientid").getAsString());
        // While polling, the only scheduled alarm carries the start intent's action.
        assertEquals(Collections.singletonList(start.getAction()), alarmActions(alarms));

        BIPollingService.stopPollingService(activity);
        // After stop the only scheduled alarm carries the stop action instead.
        assertEquals(Collections.singletonList("com.belrevex.heartbeat.Services.stop"), alarmActions(alarms));
    }

    @Test
    public void globalThirdPartySupportIsTrueFromTheServerAndFalseWhenItSaysNoOrIsDown() throws Exception {
        // Init here comes from the cache, yet each check below still asks the server, as the
        // down-server case shows.
        initGlobalFromCache();
        assertEquals(Collections.singletonList(true), supportsThirdPay());

        // With both shortTermItem and cashcard removed from channel 2001, the answer turns false.
        server.settings().channel("2001").remove("shortTermItem");
        server.settings().channel("2001").remove("cashcard");
        assertEquals(Collections.singletonList(false), supportsThirdPay());

        stopServer();
        // A down server answers false through the callback rather than leaving it uncalled.
        assertEquals(Collections.singletonList(false), supportsThirdPay());
    }

    @Test
    public void overseaThirdPartySupportIsWhatTheServerSays() throws Exception {
        initFromServer(false);
        assertEquals(Collections.singletonList(true), supportsThirdPay());

        // Same removal for channel 3001; oversea mode follows the server's answer too.
        server.settings().channel("3001").remove("shortTermItem");
        server.settings().channel("3001").remove("cashcard");
        assertEquals(Collections.singletonList(false), supportsThirdPay());
    }

    @Test
    public void payReportsToPurchaseAsAnActivationInOverseaMode() throws Exception {
        initFromServer(false);
        logIn(7004L);
        setRole("5", "31");
        GoodsInfo goods = new GoodsInfo();
        // Only the item id is set; the activation below takes zone, server and channel from what
        // the SDK already holds.
        goods.setItemId("gem_60");

        HLSdk.getApi().pay(activity, goods, false, null);
        await(() -> !server.store().activations.isEmpty());

        JsonObject activation = server.store().activations.get(0);
        assertEquals(8, activation.get("type").getAsInt());
        assertEquals("5", activation.get("zone_id").getAsString());
        assertEquals("31", activation.get("server_id").getAsString());
        assertEquals("3001", activation.get("channelId").getAsString());
        assertEquals(AccessHttpService.getUDID(), activation.get("udid").getAsString());
    }

    /** A logged-in user as the SDK holds one after login. */
    private void logIn(long uid) {
        User user = new User();
        user.setUid(uid);
        // No login request is made; the user goes straight into the shared channel info, and its
        // uid is what later records show as userid or uid.
        BelrevexChannelInfo.getInstance().setUserLoginInfo(new LoginInfo(user, LoginTypeConstants.GUEST, null));
    }

    private void setRole(String zoneId, String serverId) {
        Map<String, String> role = new HashMap<>();
        role.put("ACTION", "3");
        role.put("ZONE_ID", zoneId);
        role.put("SERVER_ID", serverId);
        // The SDK keeps zone and server id from this map: setRole("5", "31") later shows as
        // zone_id 5 and server_id 31 in the activation.
        HLSdk.getApi().setUserExtData(activity, role);
    }

    private List<String> metrics() {
        return server.store().biRecords.stream().map(r -> r.get("metric").getAsString()).collect(Collectors.toList());
    }

    private List<Boolean> supportsThirdPay() throws InterruptedException {
        List<Boolean> results = new ArrayList<>();
        // Blocks until the callback has answered; tests expect exactly one answer per check.
        HLSdk.getApi().supportThirdPayShorttermOrCashcard(activity, results::add);
        await(() -> !results.isEmpty());
        return results;
    }

    private static List<String> alarmActions(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream().map(a -> shadowOf(a.operation).getSavedIntent().getAction()).collect(Collectors.toList());
    }

    private static void idleFor(long millis) {
        // Runs main-looper tasks due within the given time by moving Robolectric's clock, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
