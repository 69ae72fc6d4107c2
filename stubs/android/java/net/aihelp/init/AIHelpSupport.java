/*
 * Stand-in for the AIHelp customer-service SDK (a service that cannot be had here): keeps the init
 * keys, the initialized callback (called once init has run), the user info and the screens asked for,
 * for the caller to read, and logs each; resetUserInfo drops the user info.
 */
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";
    public static String appSecret;
    public static String domain;
    public static String appId;
    public static OnAIHelpInitializedCallback initializedCallback;
    public static UserConfig userConfig;
    public static OperationConfig operationConfig;
    public static List<Object> opList;

    public static void init(Context context, String appSecret, String domain, String appId) {
        AIHelpSupport.appSecret = appSecret;
        AIHelpSupport.domain = domain;
        AIHelpSupport.appId = appId;
        Log.i(TAG, "init: app id " + appId + ", domain " + domain);
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        if (appId != null) {
            callback.onAIHelpInitialized();
        }
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        Log.i(TAG, "user info: id " + config.userId + ", name " + config.userName + ", server " + config.serverId
                + ", tags " + config.userTags + ", sync crm " + config.syncCrmInfo + ", custom data " + config.customData);
    }

    public static void resetUserInfo() {
        userConfig = null;
        Log.i(TAG, "user info reset");
    }

    public static void showOperation(OperationConfig config) {
        operationConfig = config;
        Log.i(TAG, "operation screen, tab " + config.selectIndex);
    }

    public static void showOPList(String gameName, String userName, String uid, String parseId, String serverId,
                                  String showConversationFlag, HashMap<String, Object> customData, int defaultTabIndex) {
        opList = Arrays.<Object>asList(gameName, userName, uid, parseId, serverId, showConversationFlag, customData, defaultTabIndex);
        Log.i(TAG, "operation list " + opList);
    }
}
