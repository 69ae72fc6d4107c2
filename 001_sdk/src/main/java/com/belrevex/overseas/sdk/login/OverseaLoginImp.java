/*
 * Implements the game's login as a singleton that is built lazily. Login runs a trial login over
 * HTTP, and a local-broadcast receiver registered in init accepts login outcomes posted under
 * ACTION_LOGIN and ACTION_LOGIN_ERR. Both paths end in onLogin, which records the login in the
 * channel info, the HTTP layer and AccountManager, may start BI polling, and then notifies the
 * LoginCallback. init must run before login, logout or any broadcast, because each of them calls
 * loginCallback, and only init sets it. logout clears the same places, and accountManage runs
 * logout and then login.
 */
package com.belrevex.overseas.sdk.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaLogin;
import com.belrevex.overseas.sdk.handler.BIPollingHandler;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.belrevex.overseas.sdk.util.Util;

import java.util.HashMap;

/**
 * Singleton OverseaLogin implementation. There are no login screens, so login is the quick (trial)
 * login of this device; login results broadcast by other parts reach the LoginCallback too.
 */
public class OverseaLoginImp implements OverseaLogin {

    private static final String ACTION_LOGIN = "com.belrevex.overseas.sdk.receiver.local.LOGIN";
    private static final String ACTION_LOGIN_ERR = "com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR";

    private static OverseaLoginImp imp = null;
    private Activity activity;
    private LoginCallback loginCallback;

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     * The error action is checked before the boolean loginResult flag, and a successful broadcast
     * must carry a LoginInfo as its user extra.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On this action loginResult is read as a string extra, whereas on ACTION_LOGIN it is
            // read as a boolean.
            if (ACTION_LOGIN_ERR.equals(intent.getAction())) {
                // failMsg is a string resource id
                loginCallback.loginErrInfo(intent.getStringExtra("loginResult"), context.getString(intent.getIntExtra("failMsg", 0)));
            } else if (intent.getBooleanExtra("loginResult", false)) {
                onLogin((LoginInfo) intent.getSerializableExtra("user"));
            } else {
                // On this path failMsg is a plain string extra, not a resource id as on the error
                // action.
                loginCallback.onLoginFailed(intent.getStringExtra("failMsg"));
            }
        }
    };

    private OverseaLoginImp(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the first call builds the instance; init hands it the current activity and callback.
     */
    public static OverseaLoginImp getInstance(Activity activity, IHLSdk sdk) {
        if (imp == null) {
            imp = new OverseaLoginImp(activity);
        }
        return imp;
    }

    @Override
    public void init(IHLSdk ihlSdk, Activity activity, LoginCallback loginListener) {
        this.activity = activity;
        this.loginCallback = loginListener;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // Unregistering first keeps a single registration when init runs more than once.
        // LocalBroadcastManager ignores an unregister for a receiver it does not hold.
        manager.unregisterReceiver(loginReceiver);
        IntentFilter filter = new IntentFilter(ACTION_LOGIN);
        filter.addAction(ACTION_LOGIN_ERR);
        manager.registerReceiver(loginReceiver, filter);
    }

    /**
     * 快速登录：本设备的游客账号
     */
    @Override
    public void login(Activity activity) {
        this.activity = activity;
        BelrevexHttpMethods.getInstance().trialLogin(activity, new HashMap<String, Object>(), new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                // A trial login is recorded as GUEST, with the username as the current account.
                onLogin(new LoginInfo(user, LoginTypeConstants.GUEST, user.getUsername()));
            }

            @Override
            public void onError(BelrevexException e) {
                LogUtil.e("trial login failed, code=" + e.getCode(), e);
                // Failures go straight to the callback with the exception message and never reach
                // onLogin, so no login state is stored.
                loginCallback.onLoginFailed(e.getMessage());
            }
        });
    }

    /**
     * Installs the login where the SDK reads it, then tells the game.
     */
    private void onLogin(LoginInfo loginInfo) {
        User user = loginInfo.getUser();
        // All three writes happen before the callback, so anything the game does in onLoginSuccess
        // already sees the new user.
        BelrevexChannelInfo.getInstance().setUserLoginInfo(loginInfo);
        BelrevexHttpMethods.getInstance().setUser(user);
        AccountManager.storeAccount(user.getUid(), loginInfo.getCurAccount(), "", loginInfo.getLoginType());
        // BI heartbeat polling starts only outside the global build, at BEAT_MILLIS.
        if (!Util.isGlobal()) {
            BIPollingHandler.startPollingService(activity, BIPollingHandler.BEAT_MILLIS);
        }
        loginCallback.onLoginSuccess(user);
    }

    @Override
    public void logout(Activity activity) {
        // Clears the two places onLogin filled. AccountManager is only asked to clear the login
        // type.
        BelrevexChannelInfo.getInstance().setUserLoginInfo(null);
        BelrevexHttpMethods.getInstance().setUser(null);
        AccountManager.clearLoginType();
        loginCallback.onLogout();
    }

    /**
     * 切换账号：登出当前账号后重新登录
     */
    @Override
    public void accountManage() {
        // Both calls use the activity from the last init or login. login answers asynchronously,
        // so the game receives onLogout before any login result.
        logout(activity);
        login(activity);
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {
    }

    @Override
    public void onDestroy(Context context) {
        // Only the receiver is removed; the singleton and its callback stay, and a later init
        // registers the receiver again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
    }
}
