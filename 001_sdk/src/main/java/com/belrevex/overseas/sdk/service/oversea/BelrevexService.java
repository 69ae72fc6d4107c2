package com.belrevex.overseas.sdk.service.oversea;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexResponse;
import com.belrevex.overseas.sdk.service.global.bean.ReturnValue;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BelrevexService {
    /**
     * 初始化
     * @param channel
     * @param id
     * @return
     */
    @GET("public/user/{channel}/{id}/init")
    Observable<BelrevexResponse<BelrevexChannelInfo>> init(@Path("channel") String channel, @Path("id") int id);

    /**
     * 试玩登录
     * @return
     */
    @POST("public/user/trial")
    Observable<BelrevexResponse<User>> trialLogin();
    /**
     * 登陆
     *
     * @return
     */
    @POST("public/user/{channel}/{channelId}/login/{loginType}")
    Observable<BelrevexResponse<User>> login(@Path("channel") String channel,@Path("channelId") int id,@Path("loginType") int type, @Query("passport") String account,
                                           @Query("password") String password);

    /**
     * 获取重置密码验证码
     *
     * @param account 手机号或者邮箱
     * @return
     */
    @POST("public/user/email/findpwdcode")
    Observable<BelrevexResponse<String>> getFindPwdVerifyCode(@Query("email") String account);

    @POST("public/user/email/registercode")
    Observable<BelrevexResponse<Map<String,Object>>> getRegistVerifyCode(@Query("email") String account);
    @POST("public/user/email/bindingcode")
    Observable<BelrevexResponse<Map<String,Object>>> getBingVerifyCode(@Query("email") String account);
    /**
     * 重置密码
     *
     * @param email
     * @param verifyCode
     * @param password
     * @return
     */
    @POST("public/user/email/findpwd")
    Observable<BelrevexResponse<User>> findPwd(@Query("email") String email, @Query("code") String verifyCode,
                                             @Query("password") String password);
    /**
     * 邮箱注册
     * @param phone
     * @param password
     * @return
     */
    @POST("public/user/register/1")
    Observable<BelrevexResponse<User>> registerByAccount(@Query("passport") String phone, @Query("password") String password);

    /**
     * 邮箱注册
     * @param phone
     * @param password
     * @param verifyCode
     * @return
     */
    @POST("public/user/register/2")
    Observable<BelrevexResponse<User>> registerByCode(@Query("passport") String phone, @Query("password")
            String password, @Query("verifyCode") String verifyCode);
    /**
     * 渠道登录
     * @param channel
     * @param channelUid
     * @param channelToken
     * @return
     */
    @POST("public/validatechannel/{channel}")
    Observable<BelrevexResponse<User>> channelLogin(@Path("channel") String channel, @Query("channelUid") String channelUid,
                                                  @Query("channelToken") String channelToken);

    /**
     * 渠道登录 --输入昵称
     * @param channel
     * @param channelUid
     * @param channelToken
     * @param nickName
     * @return
     */
    @POST("public/validatechannel/{channel}")
    Observable<BelrevexResponse<User>> channelLogin(@Path("channel") String channel, @Query("channelUid") String channelUid,
                                                  @Query("channelToken") String channelToken,@Query("nickName") String nickName);

    /**
     * BI数据采集接口
     *
     * @param uid 本地存储的用户
     * @param reportId 用户上报事件的类型
     * @param zoneId 区服id
     * @param zoneName 区服名称
     * @param serverId 角色所在服id
     * @param serverName 角色所在服名称
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param vipLevel vip等级
     * @return 上报结果
     */
    @POST("report/{uid}/{type}")
    Observable<BelrevexResponse<String>> sendBIData(@Path("uid") Long uid,
                                          @Path("type") int reportId, @Query("ZONE_ID") String zoneId,
                                          @Query("ZONE_NAME") String zoneName, @Query("SERVER_ID") String serverId,
                                          @Query("SERVER_NAME") String serverName, @Query("ROLE_ID") String roleId,
                                          @Query("ROLE_NAME") String roleName, @Query("ROLE_LEVEL") int roleLevel,
                                          @Query("VIP") int vipLevel);
    /**
     * 自定义上报接口
     *
     * @param uid 本地存储的用户
     * @param customReport 自定义事件
     * @param zoneId 区服id
     * @param zoneName 区服名称
     * @param serverId 角色所在服id
     * @param serverName 角色所在服名称
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param vipLevel vip等级
     * @return 上报结果
     */
    @POST("public/report/custom/report")
    Observable<BelrevexResponse<String>> sendCustomBIData(@Query("uid") Long uid, @Query("custom_key") String customReport,
                                                    @Query("ZONE_ID") String zoneId,
                                                    @Query("ZONE_NAME") String zoneName, @Query("SERVER_ID") String serverId,
                                                    @Query("SERVER_NAME") String serverName, @Query("ROLE_ID") String roleId,
                                                    @Query("ROLE_NAME") String roleName, @Query("ROLE_LEVEL") int roleLevel,
                                                    @Query("VIP") int vipLevel);

    @POST("public/report/equipment/{type}")
    Observable<BelrevexResponse<String>> sendActivation(@Path("type") int id,@Query("server_id") String serverId);
    @POST("public/report/equipment/{type}")
    Observable<BelrevexResponse<String>> sendActivation(@Path("type") int id,@Query("zone_id") String zoneId,
                                                      @Query("server_id") String serverId);

    /**
     * 绑定手机号
     * @param email
     * @param verifyCode
     * @param password
     * @return
     */
    @POST("user/{uidP}/bind/email")
    Observable<BelrevexResponse<String>> bindPhoneWithPassword(@Path("uidP") long outterUid, @Query("uid") long uid,
        @Query("email") String email,
        @Query("password") String password,@Query("verifyCode") String verifyCode,
        @Query("thirdBind") String bindStatus);

    /**
     * 绑定账号
     * @param account
     * @param password
     * @return
     */
    @POST("user/{uidP}/bind/account/{accountP}")
    Observable<BelrevexResponse<String>> bindAccount(@Path("accountP") String account,
        @Path("uidP") long outterUid,@Query("password") String password,
        @Query("account") String accountPhone,
        @Query("uid") long uid,
        @Query("thirdBind") String bindStatus);

    /**
     * 修改密码
     * @param oldPwd
     * @param newPwd
     * @return
     */
    @POST("user/{uidP}/changepwd")
    Observable<BelrevexResponse<String>> changePassword(
        @Path("uidP") long outterUid, @Query("uid") long uid,
        @Query("oldPwd") String oldPwd, @Query("newPwd") String newPwd);
    /**
     * 下单接口
     * @param channel
     * @param channelId
     * @param uid
     * @param itemName
     * @param itemId
     * @param itemAmount
     * @param extInfo
     * @param serverId
     * @param sanbox
     * @param currencyCode
     * @param payType
     * @param zoneId
     * @return
     */
    @POST("order/pre/{channel}/{id}")
    Observable<BelrevexResponse<Map<String, String>>>  payOrderRegist(@Path("channel") String channel, @Path("id") int channelId, @Query("uid") String uid,
        @Query("item_name") String itemName,
        @Query("item_id") String itemId, @Query("item_amount") String itemAmount, @Query("ext_info") String extInfo,
        @Query("server_id") String serverId, @Query("sanbox") int sanbox, @Query("currency") String currencyCode,
        @Query("pay_type") String payType,@Query("zone_id") String zoneId);
    /**
     * 下单接口
     * @param channel
     * @param channelId
     * @param uid
     * @param itemName
     * @param itemId
     * @param itemAmount
     * @param extInfo
     * @param serverId
     * @param sanbox
     * @param currencyCode
     * @param payType
     * @param zoneId
     * @param callbackUrl
     * @return
     */
    @POST("order/pre/{channel}/{id}")
    Observable<BelrevexResponse<Map<String, String>>>  payOrderRegist(@Path("channel") String channel, @Path("id") int channelId, @Query("uid") String uid,
        @Query("item_name") String itemName,
        @Query("item_id") String itemId, @Query("item_amount") String itemAmount, @Query("ext_info") String extInfo,
        @Query("server_id") String serverId, @Query("sanbox") int sanbox, @Query("currency") String currencyCode,
        @Query("pay_type") String payType,@Query("zone_id") String zoneId,@Query("callbackUrl") String callbackUrl);
    /**
     * Google支付的确认接口
     * @param channel
     * @param orderId
     * @param purchaseData
     * @param dataSignature
     * @return
     */
    @POST("public/pay/{channel}")
    Observable<BelrevexResponse<String>> googleSurePay(@Path("channel") String channel, @Query("orderId") String orderId,
                                                     @Query("purchaseData") String purchaseData,
                                                     @Query("dataSignature") String dataSignature);
    /**
     * 通过恢复吗或验证码获取用户信息
     * @param recoveryId
     * @param recoveryCode
     * @return
     */
    @POST("public/user/reset/{recoveryId}")
    Observable<BelrevexResponse<User>> resetAccount(@Path("recoveryId") String recoveryId,@Query("recoveryCode") String recoveryCode);
    /**
     * 获取商品信息(短期道具商品和非短期道具商品)
     * @return
     */
    @GET("finance/goods/{productId}/{type}")
    Observable<BelrevexResponse<List<ProductInfo>>> getProductInfo(@Path("productId") String productId,@Path("type") int type, @Query("zone") String zone);
    /**
     * 获取短期道具商品
     * @return
     */
    @POST("finance/goods/shortTermItem")
    Observable<BelrevexResponse<Map<String,List<ShortTermItem>>>> getShortTermItem();
    /**
     * 上报数据统计信息
     * @return
     */

    @POST("tracking/")
    Call<ResponseBody> sendBIData(@Query("snid") String snid, @Query("gameid") String gameid,
                                  @Query("clientid") String clientid, @Query("ds") String ds,
                                  @Query("metric") String metric, @Query("jsonString") String jsonString);
    /**
     * 是否支持第三方支付
     * @return
     */
    @POST("finance/goods/supportThirdPayShorttermOrCashcard")
    Observable<BelrevexResponse<Boolean>> isSupportThirdPay();
    /**
     * 删除账号
     * @return
     */
    @GET("login/logoff.hl")
    Observable<ReturnValue<String>> deleteAccount(@Query("accessToken") String token,
                                                  @Query("channel") String channel, @Query("channelId") int channelId,
                                                  @Query("channelUid") String channelUid, @Query("isOversea") int isOversea,
                                                  @Query("uid") Long uid, @Query("productId") int productId);
}
