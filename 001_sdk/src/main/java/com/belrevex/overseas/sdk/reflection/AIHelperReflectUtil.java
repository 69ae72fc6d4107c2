/*
 * Drives the AIHelp customer-support SDK purely through reflection, so the host app needs no
 * compile-time dependency on it. getInstance lazily creates the singleton and loads the AIHelp
 * classes into static fields, returning null if any class is missing, so callers must check for
 * null. init, showOPList, showCustomerService, updateUserInfo and resetUserInfo each look up their
 * target method by name and invoke it. Any failure is caught and logged rather than thrown.
 */
package com.belrevex.overseas.sdk.reflection;

import android.content.Context;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AIHelperReflectUtil {
    private static AIHelperReflectUtil instance = null;
    /**
     * These class fields are set only by getInstance; if a later Class.forName fails, the earlier
     * fields keep their values while instance is reset to null.
     */
    private static Class classAIHelpSupport;
    private static Class aiHelpCallback;
    private static Class classOperationConfigBuild;
    private static Class classUserConfig;
    private static Class classUserConfigBuilder;
    private AIHelperReflectUtil() {

    }

    public static AIHelperReflectUtil getInstance() {
        // When loading fails, instance goes back to null, so every later call retries all the
        // class lookups.
        if (instance == null) {
            instance = new AIHelperReflectUtil();

            try {
                classAIHelpSupport = Class.forName("net.aihelp.init.AIHelpSupport");
                aiHelpCallback = Class.forName("net.aihelp.ui.listener.OnAIHelpInitializedCallback");
                classOperationConfigBuild = Class.forName("net.aihelp.config.OperationConfig$Builder");
                classUserConfig = Class.forName("net.aihelp.config.UserConfig");
                classUserConfigBuilder = Class.forName("net.aihelp.config.UserConfig$Builder");
            }catch (Exception e){
                LogUtil.print("getInstance，无AIHelp模块");
                instance = null;
                e.printStackTrace();
            }
        }
        return instance;
    }

    public void init(final Context context,final String appSecret, final String domain, final String appId) {
        try {
            // Looked up as init(Context, String, String, String) and invoked with a null receiver,
            // passing appSecret, domain and appId in that order.
            Method method_init = classAIHelpSupport.getMethod("init", Context.class, String.class, String.class,String.class);
            method_init.invoke(null, context,  appSecret,  domain,appId);
            InvocationHandler callbackHandler = new AiHelpHandler();
            // A dynamic proxy implements OnAIHelpInitializedCallback at run time, so no AIHelp
            // type is needed at compile time; every call on it goes to AiHelpHandler.
            Object callbackProxy = Proxy.newProxyInstance(AIHelperReflectUtil.class.getClassLoader(), new Class[] { aiHelpCallback }, callbackHandler);
            Method method = classAIHelpSupport.getMethod("setOnAIHelpInitializedCallback", aiHelpCallback);
            // The Class object is passed as the receiver; Method.invoke ignores the receiver when
            // the target method is static.
            method.invoke(classAIHelpSupport, callbackProxy);
        }catch (Exception e){
            LogUtil.print("init，无AIHelp模块");
        }
    }
    class AiHelpHandler implements InvocationHandler{
        @Override
        public Object invoke(Object proxy, Method method, Object[] args ) throws Throwable {
            // Only onAIHelpInitialized is logged; every method called on the proxy gets an empty
            // string back.
            if (method.getName().equals("onAIHelpInitialized")) {
                LogUtil.e("AiHelp init Success!");
            }
            return "";
        }
    }

    public void showOPList(final String gameName, final String userName, final String uid, final String parseId, final String serverId,final String showConversationFlag, final HashMap<String, Object> customData,final int defaultTabIndex){
        try {
            // getDeclaredMethod finds only methods declared on AIHelpSupport itself, and the
            // parameter types, including HashMap.class and int.class, must match exactly.
            Method method_showOPList = classAIHelpSupport.getDeclaredMethod("showOPList",String.class,String.class,String.class,String.class,String.class,String.class,HashMap.class,int.class);
            method_showOPList.invoke(null,gameName,userName,uid,parseId,serverId,showConversationFlag,customData,defaultTabIndex);
        }catch (Exception e){
            LogUtil.print("showOPList，无AIHelp模块");
            e.printStackTrace();
        }
    }

    public void showCustomerService() {
        try {
            Class class_OperationConfig = Class.forName("net.aihelp.config.OperationConfig");
            // The OperationConfig builder is created with its no-arg constructor, given select
            // index 0, then built into the config passed to showOperation.
            Method method = classOperationConfigBuild.getMethod("setSelectIndex", int.class);
            Object operationConfigBuilder = classOperationConfigBuild.newInstance();
            method.invoke(operationConfigBuilder, 0);

            Method build = classOperationConfigBuild.getMethod("build");
            Object operationConfigObj = build.invoke(operationConfigBuilder);
            Method showOperation = classAIHelpSupport.getMethod("showOperation", class_OperationConfig);
            // showOperation is called on a fresh AIHelpSupport created by newInstance, which needs
            // an accessible no-arg constructor; any failure lands in the catch with its message
            // logged.
            showOperation.invoke(classAIHelpSupport.newInstance(), operationConfigObj);
        }catch (Exception e) {
            LogUtil.print("showCustomerService，无AIHelp模块,exception:" + e.getMessage());
        }
    }

    public void updateUserInfo(Map<String, String> params, Boolean importCrm){
        try {
            // A null params map throws a NullPointerException here, which the catch below logs.
            String role_id = params.get("ROLE_ID");
            // Missing values get defaults: role and user ids "0", name "anonymous", server "-1";
            // VIP "3" becomes "VIP3", and an empty VIP becomes "".
            role_id = TextUtils.isEmpty(role_id) ? "0" : role_id;
            String userId = params.get("USERID");
            userId = TextUtils.isEmpty(userId) ? "0" : userId;
            String role_name = params.get("ROLE_NAME");
            role_name = TextUtils.isEmpty(role_name) ? "anonymous" : role_name;
            String serverId = params.get("SERVER_ID");
            serverId = TextUtils.isEmpty(serverId) ? "-1" : serverId;
            String vip = params.get("VIP");
            vip = TextUtils.isEmpty(vip) ? "" : "VIP" + vip;
            String role_level = params.get("ROLE_LEVEL");
            role_level = TextUtils.isEmpty(role_level) ? "" : role_level;
            String zone_name = params.get("ZONE_NAME");
            zone_name = TextUtils.isEmpty(zone_name) ? "" : zone_name;
            String balance = params.get("BALANCE");
            balance = TextUtils.isEmpty(balance) ? "" : balance;
            // The JSON carries the user id and balance but not the server id. With ROLE_ID "1001"
            // and USERID "55", AIHelp's user id is set to "1001", and "55" appears only inside
            // this custom data.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roleId", role_id);
            jsonObject.put("userId", userId);
            jsonObject.put("roleName", role_name);
            jsonObject.put("roleLevel", role_level);
            jsonObject.put("vip", vip);
            jsonObject.put("zoneName", zone_name);
            jsonObject.put("balance", balance);
            Object userConfigBuilder = classUserConfigBuilder.newInstance();
            LogUtil.e("ai_help roleInfo:"+jsonObject.toString());
            Method setUserId = classUserConfigBuilder.getMethod("setUserId", String.class);
            setUserId.invoke(userConfigBuilder, role_id);

            Method setUserName = classUserConfigBuilder.getMethod("setUserName", String.class);
            setUserName.invoke(userConfigBuilder, role_name);

            Method setServerId = classUserConfigBuilder.getMethod("setServerId", String.class);
            setServerId.invoke(userConfigBuilder, serverId);

            Method setUserTags = classUserConfigBuilder.getMethod("setUserTags", String.class);
            setUserTags.invoke(userConfigBuilder, vip);

            Method setCustomData = classUserConfigBuilder.getMethod("setCustomData", String.class);
            setCustomData.invoke(userConfigBuilder, jsonObject.toString());

            Method setSyncCrmInfo = classUserConfigBuilder.getMethod("setSyncCrmInfo", boolean.class);
            // invoke unboxes importCrm for the boolean parameter; a null importCrm makes invoke
            // throw IllegalArgumentException, which is caught and logged.
            setSyncCrmInfo.invoke(userConfigBuilder, importCrm);

            Method builderMethod = classUserConfigBuilder.getMethod("build");
            Object userConfigObj = builderMethod.invoke(userConfigBuilder);

            Method supportMethod = classAIHelpSupport.getMethod("updateUserInfo", classUserConfig);
            // As in showCustomerService, the call goes to a newly created AIHelpSupport instance.
            supportMethod.invoke(classAIHelpSupport.newInstance(), userConfigObj);
        }catch (Exception e){
            LogUtil.print("updateUserInfo，无AIHelp模块,exception:" + e.getMessage());
        }
    }

    public void resetUserInfo(){
        LogUtil.print("aihelprestUserInfo");
        try {
            Method resetUserInfoMethod = classAIHelpSupport.getMethod("resetUserInfo");
            // Invoked with the Class object as receiver, which Method.invoke ignores if
            // resetUserInfo is static.
            resetUserInfoMethod.invoke(classAIHelpSupport);
        } catch (Exception e){
            LogUtil.print("resetUserInfo，无AIHelp模块,exception:" + e.getMessage());
        }
    }


}
