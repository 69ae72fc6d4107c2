package com.belrevex.overseas.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What every SDK test starts from: a game activity, INTERNET granted as the system grants it at
 * install, the SDK's static state as a fresh process has it, and callbacks that record what they get.
 */
public abstract class SdkTestSupport {

    /** The global init response that a game may cache and hand to init: the switches and an empty login. */
    public static final String CACHED_GLOBAL_INIT = "{\"loginInfo\":{},\"showFW\":false,\"showGL\":true,\"showFBL\":true,"
            + "\"showuitype\":\"belrevex\",\"showbp\":false,\"showcoda\":false,\"showmol\":false,\"showxl\":false,\"showmd\":false,"
            + "\"showcapt\":false,\"showpp\":false,\"showpmh5\":false,\"showpgs\":false,\"showalipay\":false,\"showlinkpay\":false,"
            + "\"showig\":false,\"showup\":false,\"useAiHelp\":false,\"captchaAppId\":\"190000001\",\"showTT\":false}";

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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void initGlobalFromCache() {
        HLSdk.init(activity, initCallback, loginCallback, true, CACHED_GLOBAL_INIT);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
