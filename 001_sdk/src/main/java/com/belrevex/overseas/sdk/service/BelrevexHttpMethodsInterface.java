/*
 * Declares the SDK's network operations for sessions, accounts, BI reporting, activation, payments
 * and catalogue queries. Almost every method takes a Context and returns nothing: it delivers its
 * outcome asynchronously to an ObserverOnNextAndErrorListener typed with the result, such as User,
 * String, Boolean or a Map. The exceptions are the session-user accessors, the login-type check
 * and a map-based BI overload that reports through a Retrofit Callback. AbstractBelrevexHttpMethods
 * implements getUser, setUser and checkLoginType as final, so concrete classes supply only the
 * network calls. Several operations come as overloads, such as channelLogin, sendActivation and
 * sendBIData, and differ by the credentials or fields they carry.
 */
package com.belrevex.overseas.sdk.service;

import android.content.Context;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountType;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;

/**
 * SDK网络接口
 */
public interface BelrevexHttpMethodsInterface {

    /**
     * sdk初始化接口
     *
     * @param context
     * @param initResponse
     */
    void init(Context context, String initResponse, ObserverOnNextAndErrorListener<BelrevexChannelInfo> listener);

    /**
     * 试玩登陆接口
     *
     * @param ctx
     * @param map
     */
    void trialLogin(Context ctx, Map<String, Object>map, ObserverOnNextAndErrorListener<User> listener);

    /**
     * 登陆接口：用户名，邮箱，手机号
     *
     * @param context
     * @param username --- 用户名
     * @param password ---密码
     * @param listener ---结果监听器
     */
    void login(Context context, String username, String password, ObserverOnNextAndErrorListener<User> listener);

    /**
     * 获取验证码
     *
     * @param context
     * @param phone
     * @param listener
     */
    void getVerifyCode(Context context, String phone, ObserverOnNextAndErrorListener<String> listener);
    /**注册获取验证码
     *
     * @param context
     * @param phone
     * @param listener
     */
    void getRegistVerifyCode(Context context, String phone, ObserverOnNextAndErrorListener<Map<String, Object> >listener);
    /**绑定获取验证码
     *
     * @param context
     * @param phone
     * @param listener
     */
    void getBingVerifyCode(Context context, String phone, ObserverOnNextAndErrorListener<Map<String, Object> >listener);
    /**
     * 找回密码
     *
     * @param context
     * @param phone
     * @param code       验证码
     * @param newPwd     密码
     * @param listener
     */
    void findPwd(Context context, String phone, String code, String newPwd, ObserverOnNextAndErrorListener<User> listener);

    /***
     * 注册接口
     *
     * @param ctx
     * @param loginName
     * @param password
     * @param listener
     */

    void registerByAccount(Context ctx, String loginName, String password, ObserverOnNextAndErrorListener<User> listener);

    /***
     * 注册接口
     *
     * @param ctx
     * @param phone
     * @param verifyCode
     * @param password
     * @param listener
     */
    void registerByCode(Context ctx, String phone, String verifyCode, String password, ObserverOnNextAndErrorListener<User> listener);

    /***
     * 游客账号绑定接口
     *
     * @param ctx
     * @param loginName
     * @param password
     * @param listener
     */
    void bindAccount(Context ctx, String loginName,String password, ObserverOnNextAndErrorListener<String> listener);

    /**
     * 绑定手机号
     *
     * @param ctx
     * @param phone
     * @param code
     * @param password
     * @param listener
     */
    void bindPhone(Context ctx, String phone,String code, String password,  ObserverOnNextAndErrorListener<String> listener);

    /**
     * 修改密码
     *
     * @param ctx
     * @param oldPassword
     * @param newPassword
     * @param listener
     */
    void changePwd(Context ctx, String oldPassword, String newPassword, ObserverOnNextAndErrorListener<String> listener);

    /***
     * 第三方登陆接口
     *
     * @param ctx
     * @param channel
     * @param openId
     * @param accessToken
     * @param listener
     */
    void channelLogin(Context ctx, String channel, String openId, String accessToken, ObserverOnNextAndErrorListener<User> listener);
    /***
     * 第三方登陆接口
     *
     * @param ctx
     * @param channel
     * @param openId
     * @param accessToken
     * @param nickName
     * @param email
     * @param listener
     */
    void channelLogin(Context ctx, String channel, String openId, String accessToken, String nickName, String email, ObserverOnNextAndErrorListener<User> listener);

    //第三方帐号绑定接口
    void bindChannelOrLogin(Context ctx, Map<String, Object> param, ObserverOnNextAndErrorListener<User> listener);

    /**
     * BI上报接口
     *
     * @param ctx
     * @param uid
     * @param eventId
     * @param data
     * @param listener
     */
    void sendBIData(Context ctx, Long uid, int heartBeat, String eventId, String sessionId, String clientId, String producer, String version, String data, int channelId, int productId, ObserverOnNextAndErrorListener<String> listener);

    /**
     * Custom-event counterpart of sendBIData. It adds a customId and has no heartBeat argument.
     * Its String parameters come in a different order (producer, version, clientId, sessionId), so
     * callers must match arguments by position with care. channelId and productId are passed
     * explicitly rather than taken from an implementation's fields.
     */
    void sendCustomBIData(Context ctx, Long uid, String eventId, String producer, String version, String clientId, String sessionId, String customId, String data, int channelId, int productId, ObserverOnNextAndErrorListener<String> listener);

    /***
     * 体验币接口
     *
     * @param ctx
     * @param type activation code
     * @param serverId
     * @param listener
     */
    void sendActivation(Context ctx, int type, String serverId, ObserverOnNextAndErrorListener<String> listener);

    /**
     * 体验币接口
     *
     * @param ctx
     * @param type activation code
     * @param zoneId
     * @param serverId
     * @param listener
     */

    void sendActivation(Context ctx, int type, String zoneId, String serverId, ObserverOnNextAndErrorListener<String> listener);

    /**
     * 获取user
     *
     * @return
     */
    User getUser();

    /**
     * 设置User
     *
     * @param user
     */
    void setUser(User user);

    /**
     * 获取支付订单
     */
    void payOrderRegist(Context ctx, OrderInfo orderInfo, ObserverOnNextAndErrorListener<Map<String, String>> listener);

    /**
     * 发送google的支付信息，如果支付失败，发送用户的信息，和google支付的结果信息
     */
    void googleSurePay(final Context ctx, final String goodsId, final String orderId, final String cost, final String costCurrency, final ObserverOnNextAndErrorListener<String> listener);

    /**
     * Paypal支付通知，网关底层回调接口
     */
    void paypalSurePay(final Context ctx, final String paymentId, final String orderId, final String payerID, final String totalPrice, final ObserverOnNextAndErrorListener<String> listener);


    /**
     * 账户重置接口
     *
     * @param context
     * @param loginName  用户id/邮件账号
     * @param password   密码
     * @param listener
     */
    void resetAccount(Context context, String loginName, String password, ObserverOnNextAndErrorListener<User> listener);

    /**
     * loginType  --- 登录的类型
     *
     * @param loginName 登录名
     * @return
     */

    AccountType checkLoginType(String loginName);

    /**
     * Delivers the product list for one language, channel and currency through the listener. The
     * channelId argument is passed per call, separately from the channelId field that
     * implementations extending AbstractBelrevexHttpMethods hold.
     */
    void getProductInfo(Context context, String languageId, int channelId, String currency, ObserverOnNextAndErrorListener<List<ProductInfo>> listener);

    /**
     * Delivers short-term items grouped in a map, where each String key maps to a list of
     * ShortTermItem.
     */
    void getShortTermItem(Context context, ObserverOnNextAndErrorListener<Map<String,List<ShortTermItem>>> listener);

    /**
     * Map-based overload of sendBIData that takes all parameters as String keys and values. It
     * reports through a Retrofit Callback with the raw ResponseBody rather than a typed listener,
     * so the caller handles parsing the response body and any failure itself.
     */
    void sendBIData(Context context, Map<String, String> map, Callback<ResponseBody> listener);

    /**
     * Answers through the listener with a Boolean saying whether third-party payment is offered.
     * getThirdPartyPayment below delivers the actual payment methods as String lists keyed by
     * String.
     */
    void isSupportThirdPay(Context ctx, ObserverOnNextAndErrorListener<Boolean> listener);

    /**
     * 查询三方支付方式接口
     * @param context
     * @param listener
     */
    void getThirdPartyPayment(Context context, ObserverOnNextAndErrorListener<Map<String, List<String>>> listener);

    /**
     * App游客登录中验证邮箱并绑定账号
     *
     * @param context
     * @param accountId 用户ID
     * @param password  密码
     * @param email     邮箱
     * @param listener
     */
    void repeatCodeAccount(Context context, Long accountId, String password, String email, ObserverOnNextAndErrorListener<User> listener);

    /**
     * 第三方授权方式登陆接口,用于快速登陆
     *
     * @param ctx
     * @param uid
     * @param channel
     * @param accessToken
     * @param nickName
     * @param listener
     */
    void accessTokenLogin(Context ctx, Long uid, String channel, String accessToken, String nickName, ObserverOnNextAndErrorListener<User> listener);


    /**
     * 删除账号
     *
     * @param context
     * @param listener
     */
    void deleteAccount(Context context, ObserverOnNextAndErrorListener<String> listener);
}
