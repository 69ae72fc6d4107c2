/*
 * Declares the Retrofit endpoints the SDK calls for login, registration, binding, password
 * recovery, payment and account deletion. Each method returns an RxJava Observable that performs
 * the request and emits the parsed response once subscribed. The login-family calls answer with a
 * ReturnValue that wraps a String, a UserLoginResponse or a LoginInfo. The payment calls take
 * their address through @Url and decode the reply into a plain Map. Paths are relative to the base
 * URL of the Retrofit instance. Retrofit leaves @Query arguments that are null out of the URL, so
 * optional boxed values such as uid can be passed as null.
 */
package com.belrevex.overseas.sdk.service.global;

import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.service.global.bean.LoginInfo;
import com.belrevex.overseas.sdk.service.global.bean.ReturnValue;
import com.belrevex.overseas.sdk.service.global.bean.UserLoginResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface BelrevexGlobalService {

    /**
     * 该服务提供游戏运营需要的配置数据
     * @param channelId   渠道id
     */
    @GET("login/getInitConfig.hl")
    Observable<ReturnValue<String>> init(@Query(value = "channelId") int channelId);


    //获取试玩账号
    @GET("login/trialLogin2.hl")
    Observable<ReturnValue<UserLoginResponse>> trialLogin2(@Query(value = "channelId") int channelId, @Query(value = "productId") int productId,
                                                           @Query(value = "udid", encoded = false) String udid);

    @GET("login/trialLogin2.hl")
    Observable<ReturnValue<UserLoginResponse>> trialLogin2(@QueryMap(encoded = true) Map<String, Object> param);

    //获取试玩账号,老接口
    @GET("login/trialLogin.hl")
    Observable<ReturnValue<UserLoginResponse>> trialLogin(@Query(value = "channelId") int channelId, @Query(value = "productId") int productId,
                                                          @Query(value = "udid") String udid);

    /**
     * 邮箱&账号登录
     *
     * @param productId
     * @param passport
     * @param password
     */
    @GET("login/login.hl")
    Observable<ReturnValue<UserLoginResponse>> login(@Query(value = "productId") int productId,
                                                     @Query(value = "passport")String passport,
                                                     @Query(value = "password")String password);

    /**
     * 邮箱/账号 解绑/绑定后  恢复码登录【注意主账号的账号和邮箱登录是同步的】
     *
     * @param productId
     * @param passport
     * @param password
     * @param mode : resetPassword 表示成功后会安全校验
     */
    @GET("login/login.hl")
    Observable<ReturnValue<UserLoginResponse>> recoveryCodeLogin(@Query(value = "productId") int productId,
                                                                 @Query(value = "passport")String passport,
                                                                 @Query(value = "password")String password,
                                                                 @Query(value = "mode")String mode
                                                                 );

    /**
     * 邮箱/账号 解绑/绑定后  恢复码登录【注意主账号的账号和邮箱登录是同步的】
     *
     * @param uid
     * @param passport
     * @param password
     * @param mode : resetPassword 表示成功后会安全校验
     */
    @GET("login/login.hl")
    Observable<ReturnValue<UserLoginResponse>> repeatCodeLogin(@Query(value = "uid")Long uid,
                                                                 @Query(value = "productId") int productId,
                                                                 @Query(value = "passport")String passport,
                                                                 @Query(value = "password")String password,
                                                                 @Query(value = "mode")String mode
    );

    /**
     * Logs in with an existing uid and access token for a channel. Unlike the password logins, it
     * declares no productId parameter.
     */
    @GET("login/accessToken.hl")
    Observable<ReturnValue<UserLoginResponse>> accessTokenLogin(@Query(value = "uid")Long uid,
                                                                 @Query(value = "channel")String channel,
                                                                 @Query(value = "accessToken")String accessToken,
                                                                 @Query(value = "nickName")String nickName
                                                                 );

    /**
     * Asks the server to send a password-recovery code to the mobile. findPwd later takes that
     * code together with the same mobile and the new password.
     */
    @GET("login/getFindPasswordCode.hl")
    Observable<ReturnValue<String>> getFindPasswordCode(@Query(value = "productId")int productId,
                                                        @Query("mobile") String mobile);

    /**
     * Requests a sign-up code for a mobile. registerByCode takes that code back along with the
     * same mobile and the chosen password.
     */
    @GET("login/getRegisterCode.hl")
    Observable<ReturnValue<String>> getRegisterCode(@Query(value = "productId")int productId,
                                                    @Query("mobile")String mobile);

    /**
     * This bind code is tied to an existing uid as well as to the product and the number.
     * bindEmail then sends the code back under the phone key.
     */
    @GET("login/getBindPhoneCode.hl")
    Observable<ReturnValue<String>> getBindPhoneCode(@Query(value = "productId")int productId,
                                                    @Query(value = "uid") long uid,
                                                    @Query(value ="mobile")String mobile);


    /**
     * Resets the password with the recovery code. The reply is a full UserLoginResponse, so the
     * caller receives login data from the same call.
     */
    @GET("login/findPassword2.hl")
    Observable<ReturnValue<UserLoginResponse>> findPwd(@Query(value = "productId") int productId,
                                                       @Query(value ="code") String code,
                                                       @Query(value ="mobile") String mobile,
                                                       @Query(value ="password") String password);

    /**
     * Uses the same four query keys as findPwd, but on registerByCode2.hl. It also answers with a
     * UserLoginResponse.
     */
    @GET("login/registerByCode2.hl")
    Observable<ReturnValue<UserLoginResponse>> registerByCode(@Query(value = "productId") int productId,
                                                           @Query(value ="code") String code,
                                                           @Query(value ="mobile") String mobile,
                                                           @Query(value ="password") String password);

    /**
     * Binds to the given uid by calling bindPhoneWithPassword.hl, with the value sent under the
     * query key phone. The reply is a LoginInfo rather than a UserLoginResponse.
     */
    @GET("login/bindPhoneWithPassword.hl")
    Observable<ReturnValue<LoginInfo>> bindEmail(@Query(value = "productId") int productId,
                                                 @Query(value ="uid") long uid,
                                                 @Query(value ="code") String code,
                                                 @Query(value ="phone") String phone,
                                                 @Query(value ="password") String password);


    /**
     * The Java parameter is named mobile, but its value goes out under the query key account.
     */
    @GET("login/register.hl")
    Observable<ReturnValue<UserLoginResponse>> registerByAccount(@Query(value = "productId")int productId,
                                                                 @Query("account")String mobile,
                                                                 @Query("password")String password);

    /**
     * Attaches an account name and password to an existing uid. No productId is declared for this
     * call.
     */
    @GET("login/bindAccount.hl")
    Observable<ReturnValue<LoginInfo>> bindAccount(@Query(value ="account") String account,
                                                                 @Query(value ="uid") long uid,
                                                                 @Query(value ="password") String password);

    // 重置密码
    @GET("login/changePassword.hl")
    Observable<ReturnValue<String>> changePwd(@Query(value = "uid") long uid,
                                         @Query(value = "oldPassword") String oldPassword,
                                         @Query(value = "newPassword") String newPassword);
    //渠道登录
    @GET("login/loginByChannel.hl")
    Observable<ReturnValue<UserLoginResponse>> channelLogin(@Query(value = "channelId") int channelId, @Query(value = "productId") int productId,
                                                            @Query(value = "channel") String channel, @Query(value = "channelUid") String channelUid,
                                                            @Query(value = "sessionId") String sessionId, @Query(value = "nickName") String nickName,
                                                            @Query(value = "email") String email);

    //绑定渠道或者直接登录 带上uid去使用绑定渠道逻辑
    @GET("login/bindChannelOrLogin.hl")
    Observable<ReturnValue<UserLoginResponse>> bindChannelOrLogin(@Query(value = "channelId") int channelId, @Query(value = "productId") int productId,
                                                                  @Query(value = "uid") Long uid, @Query(value = "channel") String channel,
                                                                  @Query(value = "channelUid") String channelUid, @Query(value = "sessionId") String sessionId,
                                                                  @Query(value = "nickName") String nickName, @Query(value = "email") String email);

    /**
     * This is the map overload of the endpoint above, again with encoded set to true. Values go
     * out unchanged, and a null map value makes Retrofit throw. To leave out uid, omit the key
     * rather than putting null.
     */
    @GET("login/bindChannelOrLogin.hl")
    Observable<ReturnValue<UserLoginResponse>> bindChannelOrLogin(@QueryMap(encoded = true) Map<String, Object> param);

    /**
     * @Description：注册支付订单
     *
     * @param url
     * @param orderId                    订单号
     * @param item_name                  商品名称
     * @param itemId                     道具id
     * @param amount                     充值金额
     * @param uid                        用户ID
     * @param server_id                  服务器ID
     * @param currency                   金钱类型
     * @param pay_type                   支付方式
     * @param zone_id                    zone_id
     */
    @GET
    Observable<Map<String, String>> payOrderRegist(@Url String url,
                                                    @Query("channelId") int channelId,
                                                    @Query("uid") String uid,
                                                    @Query("item_name") String item_name,
                                                    @Query("itemId") String itemId,
                                                    @Query("amount") String amount,
                                                    @Query("orderId") String orderId,
                                                    @Query("callbackInfo") String callbackInfo,
                                                    @Query("server_id") String server_id,
                                                    @Query("sanbox") int sanbox,
                                                    @Query("currency") String currency,
                                                    @Query("pay_type") String pay_type,
                                                    @Query("zone_id") String zone_id,
                                                    @Query("callbackUrl") String callbackUrl,
                                                    @Query("os") String os);

    /**
     * @Description：google支付确认
     *
     * @param url
     * @param orderId          订单号
     * @param purchaseData
     * @param dataSignature
     */
    @GET
    Observable<Map<String, String>> googleSurePay(@Url String url,
                                                   @Query("orderId") String orderId,
                                                   @Query("purchaseData") String purchaseData,
                                                   @Query("dataSignature") String dataSignature);
    /**
     * @Description：paypal支付确认
     *
     * @param url
     * @param orderId         订单号
     * @param channelOrderId  三方订单
     */
    @POST
    Observable<Map<String, String>> paypalSurePay(@Url String url,
                                                   @Query("orderId") String orderId,
                                                   @Query("channelOrderId") String channelOrderId,
                                                   @Query("payerId") String payerId);

    @GET
    Observable<Map<String, String>> isSupportThirdPay(@Url String url);

    /**
     * 获取短期道具列表
     */
    @GET
    Observable<Map<String, List<ShortTermItem>>> getShortTermItem(@Url String url);

    /**
     * 获取三方支付能力
     */
    @GET
    Observable<Map<String, List<String>>> getThirdPartyPayment(@Url String url);


    /**
     * 注销接口
     */
    @GET("login/logoff.hl")
    Observable<ReturnValue<String>> deleteAccount(
            @Query(value = "accessToken") String accessToken,
            @Query(value = "channel") String channel,
            @Query(value = "channelId") int channelId,
            @Query(value = "channelUid") String channelUid,
            @Query(value = "isOversea") int isOversea,
            @Query(value = "uid") Long uid,
            @Query("productId") int productId);
}
