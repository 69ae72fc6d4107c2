package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.handler.BIPollingHandler;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BIPollingService;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.stub.server.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What every SDK test starts from: a game activity, INTERNET granted as the system grants it at
 * install, the SDK's static state as a fresh process has it, and callbacks that record what they get.
 * Tests that need the SDK's backend call startServer(); the stub server is stopped after the class.
 */
public abstract class SdkTestSupport {

    /** The global init response that a game may cache and hand to init: the switches and an empty login. */
    public static final String CACHED_GLOBAL_INIT = "{\"loginInfo\":{},\"showFW\":false,\"showGL\":true,\"showFBL\":true,"
            + "\"showuitype\":\"belrevex\",\"showbp\":false,\"showcoda\":false,\"showmol\":false,\"showxl\":false,\"showmd\":false,"
            + "\"showcapt\":false,\"showpp\":false,\"showpmh5\":false,\"showpgs\":false,\"showalipay\":false,\"showlinkpay\":false,"
            + "\"showig\":false,\"showup\":false,\"useAiHelp\":false,\"captchaAppId\":\"190000001\",\"showTT\":false}";

    /** The stub server on the channel configs' port, while a test class uses it. */
    protected static StubServer server;

    protected Activity activity;
    protected final List<String> callbacks = new ArrayList<>();
    protected ChannelInfo initChannel;
    protected User loggedIn;

    protected final InitCallback initCallback = new InitCallback() {
        @Override
        public void onInitSuccess(ChannelInfo channelInfo) {
            initChannel = channelInfo;
            callbacks.add("onInitSuccess");
        }

        @Override
        public void onInitFail(String msg) {
            callbacks.add("onInitFail " + msg);
        }
    };

    protected final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess(User user) {
            loggedIn = user;
            callbacks.add("onLoginSuccess " + user.getUid());
        }

        @Override
        public void onLoginFailed(String msg) {
            callbacks.add("onLoginFailed " + msg);
        }

        @Override
        public void loginErrInfo(String code, String errMsg) {
            callbacks.add("loginErrInfo " + code + " " + errMsg);
        }

        @Override
        public void onLogout() {
            callbacks.add("onLogout");
        }
    };

    @Before
    public void startGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        setStatic(HLSdk.class, "instance", null);
        setStatic(HLSdk.class, "initSuccess", false);
        setStatic(HLSdk.class, "overseaLogin", null);
        setStatic(HLSdk.class, "overseaPay", null);
        setStatic(HLSdk.class, "userExtData", null);
        setStatic(HLSdk.class, "ZONE_ID", "");
        setStatic(HLSdk.class, "SERVER_ID", "");
        BelrevexChannelInfo.init(null);
        setStatic(AccessHttpService.class, "isInit", false);
        setStatic(AccessHttpService.class, "headers", new HashMap<String, String>());
        setStatic(BIPollingHandler.class, "isInitedHeartbeatThread", new AtomicBoolean(false));
        BIPollingHandler.BEAT_MILLIS = 180000;
        Field beatHandler = BIPollingHandler.class.getDeclaredField("sPrivateHandler");
        beatHandler.setAccessible(true);
        ((ThreadLocal<?>) beatHandler.get(null)).remove();
        setStatic(BIPollingService.class, "manager", null);
        setStatic(BIPollingService.class, "pendingIntent_start", null);
        setStatic(BIPollingService.class, "pendingIntent_stop", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void initGlobalFromCache() {
        HLSdk.init(activity, initCallback, loginCallback, true, CACHED_GLOBAL_INIT);
    }

    /** Inits the SDK against the server, as a game does, and waits for the init callback. */
    protected void initFromServer(boolean isGlobal) throws InterruptedException {
        HLSdk.init(activity, initCallback, loginCallback, isGlobal, null);
        await(() -> !callbacks.isEmpty());
    }

    /** Logs in as a game does and waits for the login callback. */
    protected User login() throws InterruptedException {
        loggedIn = null;
        HLSdk.getApi().login(activity);
        await(() -> loggedIn != null);
        return loggedIn;
    }

    /** Starts the stub server, or gives the running one fresh settings and an empty store. */
    protected static void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(38080);
        } else {
            server.reset();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs what is posted to the main looper (where Rx delivers) until done holds; fails after 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
