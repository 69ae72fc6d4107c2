/*
 * Login half of the SDK contract: init with the owning SDK and listener, login, logout and account
 * management, plus lifecycle hooks the host forwards.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public interface OverseaLogin {
    void init(IHLSdk ihlSdk, Activity activity, LoginCallback loginListener);

    void login(Activity activity);

    void logout(Activity activity);

    void accountManage();

    void onPause(Context context);

    void onResume(Context context);
    void onConfigurationChanged(Context context, Configuration configuration);
    void onDestroy(Context context);
}
