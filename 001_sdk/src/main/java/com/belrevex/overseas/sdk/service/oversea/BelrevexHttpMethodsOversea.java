/*
 * Performs the SDK's HTTP operations against the overseas server through Retrofit. The constructor
 * builds two proxies from one interface. The main proxy uses RxJava2 and Gson, and its Observables
 * are passed to the inherited toObserverBelrevex. A bare proxy on the BI collect URL serves the
 * Call-based tracking upload. Methods read the inherited channel, channelId and user state, send
 * password arguments only as MD5 hashes, and report results through the listener they are given.
 */
package com.belrevex.overseas.sdk.service.oversea;

import android.content.Context;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.AbstractBelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethodsInterface;
import com.belrevex.overseas.sdk.service.BelrevexResponse;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.base.ProgressObserver;
import com.belrevex.overseas.sdk.service.interceptor.HeaderInterceptor;
import com.belrevex.overseas.sdk.service.interceptor.LoggingInterceptor;
import com.belrevex.overseas.sdk.service.interceptor.RetryIntercepter;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.AccountType;
import com.belrevex.overseas.sdk.util.MD5Util;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BelrevexHttpMethodsOversea extends AbstractBelrevexHttpMethods implements
    BelrevexHttpMethodsInterface {
  /**
   * Main API proxy; every request in this class except the map-based sendBIData goes through it.
   */
  private BelrevexService service;
  /**
   * Proxy on the BI collect base URL, built without a call adapter or converter, so it is used for
   * the method that returns Call<ResponseBody>.
   */
  private BelrevexService biService;

  public BelrevexHttpMethodsOversea() {
    // Interceptors run in the order added, so HeaderInterceptor and LoggingInterceptor sit above
    // RetryIntercepter. Its extra attempts proceed straight down the chain, and the two outer
    // interceptors see each call once, with only the final response. Each attempt is bounded by
    // the 20 second connect and read timeouts.
    OkHttpClient httpClient =
        new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor())
            .addInterceptor(new LoggingInterceptor())
            .addInterceptor(new RetryIntercepter(3))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    //服务器接口
    Retrofit.Builder builder = new Retrofit.Builder().baseUrl(getBASE_URL()).client(httpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create());
    Retrofit retrofit = builder.build();
    service = retrofit.create(BelrevexService.class);

    //BI采集接口
    Retrofit biRetrofit = new Retrofit.Builder().baseUrl(BuildPackageInfo.getInstance().getBiCollectUrl()).build();
    biService = biRetrofit.create(BelrevexService.class);
  }

  /**
   * Makes the inherited base URL end inside the api path. Retrofit rejects a base URL that does
   * not end in a slash, and both branches guarantee one. The "api" check matches anywhere in the
   * string, host included. Example: a base ending "host/" becomes "host/api/", while one ending
   * "host/api" becomes "host/api/".
   */
  @Override
  protected String getBASE_URL() {
    //地址中没有api时补上api路径
    String baseUrl = super.getBASE_URL();
    if (!baseUrl.contains("api")) {
      baseUrl += "api/";
    } else {
      baseUrl += "/";
    }
    return baseUrl;
  }

  @Override public void init(Context context, String initResponse,
      ObserverOnNextAndErrorListener<BelrevexChannelInfo> observerOnNextAndErrorListener) {
    // The inherited channel and channelId become the path segments of the init endpoint.
    Observable<BelrevexResponse<BelrevexChannelInfo>> observable = service.init(channel, channelId);
    toObserverBelrevex(context, observable, observerOnNextAndErrorListener);
  }

  @Override public void trialLogin(Context context, Map<String, Object> list,
      ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
    trialLogin(context, observerOnNextAndErrorListener, list);
  }

  /**
   * Wraps the listener in a ProgressObserver whose flag is false and uses the two-argument
   * toObserverBelrevex. The trial endpoint takes no parameters.
   */
  public void trialLogin(Context context, ObserverOnNextAndErrorListener<User> Listener,
      Map<String, Object> listdata) {
    ProgressObserver<User> observer = new ProgressObserver<User>(context, Listener, false);
    Observable<BelrevexResponse<User>> observable = service.trialLogin();
    toObserverBelrevex(observable, observer);
  }

  @Override
  public void login(Context context, String phone, String password,
      ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
    // checkLoginType classifies the passport string, and its type number becomes the loginType
    // path segment. The password leaves the device only as an MD5 hash.
    AccountType accountType = checkLoginType(phone);
    Observable<BelrevexResponse<User>> observable =
        service.login(channel, channelId, accountType.getType(), phone, MD5Util.toMD5(password));
    toObserverBelrevex(context, observable, observerOnNextAndErrorListener);
  }

  /**
   * The account is sent as the email query parameter. The find-password, register and bind code
   * requests differ only in endpoint and result type.
   */
  @Override public void getVerifyCode(Context context, String account,
      ObserverOnNextAndErrorListener<String> findPasswordListener) {
    Observable<BelrevexResponse<String>> observable = service.getFindPwdVerifyCode(account);
    toObserverBelrevex(context, observable, findPasswordListener);
  }

  @Override public void getRegistVerifyCode(Context context, String account,
      ObserverOnNextAndErrorListener<Map<String, Object>> registerCodeListener) {
    Observable<BelrevexResponse<Map<String, Object>>> observable =
        service.getRegistVerifyCode(account);
    toObserverBelrevex(context, observable, registerCodeListener);
  }

  @Override public void getBingVerifyCode(Context context, String account,
      ObserverOnNextAndErrorListener<Map<String, Object>> bindCodeListener) {
    Observable<BelrevexResponse<Map<String, Object>>> observable = service.getBingVerifyCode(account);
    toObserverBelrevex(context, observable, bindCodeListener);
  }

  @Override
  public void findPwd(Context context, String account, String verifyCode, String password,
      ObserverOnNextAndErrorListener<User> findPwdListener) {
    Observable<BelrevexResponse<User>> observable =
        service.findPwd(account, verifyCode, MD5Util.toMD5(password));
    toObserverBelrevex(context, observable, findPwdListener);
  }

  @Override public void registerByAccount(Context context, String account, String pwd,
      ObserverOnNextAndErrorListener<User> registerListener) {
    Observable<BelrevexResponse<User>> observable =
        service.registerByAccount(account, MD5Util.toMD5(pwd));
    toObserverBelrevex(context, observable, registerListener);
  }

  @Override public void registerByCode(Context context, String account, String verifyCode,
      String pwd, ObserverOnNextAndErrorListener<User> registerListener) {
    // The service method takes the password before the verification code, so the arguments are
    // reordered here relative to this method's own signature.
    Observable<BelrevexResponse<User>> observable =
        service.registerByCode(account, MD5Util.toMD5(pwd), verifyCode);
    toObserverBelrevex(context, observable, registerListener);
  }

  @Override public void bindAccount(Context context, String account, String pwd,
      ObserverOnNextAndErrorListener<String> bindAccountListener) {
    // Needs the inherited user: its uid fills both the path and the uid query. The account
    // likewise fills both its path segment and the account query. The third-login flag is sent in
    // its string form.
    Observable<BelrevexResponse<String>> observable =
        service.bindAccount(account, user.getUid(), MD5Util.toMD5(pwd),
            account, user.getUid(), AccountManager.isThirdLogin() + "");
    toObserverBelrevex(context, observable, bindAccountListener);
  }

  @Override public void bindPhone(Context context, String phone, String code, String pwd,
      ObserverOnNextAndErrorListener<String> bindPhoneListener) {
    // The phone argument goes out as the email query of the bind endpoint, with the code and the
    // hashed password. The uid again appears in both path and query.
    Observable<BelrevexResponse<String>> observable =
        service.bindPhoneWithPassword(user.getUid(), user.getUid(), phone,
            MD5Util.toMD5(pwd), code, AccountManager.isThirdLogin() + "");
    toObserverBelrevex(context, observable, bindPhoneListener);
  }

  @Override public void changePwd(Context context, String oldPwd, String newPwd,
      ObserverOnNextAndErrorListener<String> changePwdListener) {
    // Old and new passwords are both sent as MD5 hashes under the current user's uid, given twice
    // as path and query.
    Observable<BelrevexResponse<String>> observable =
        service.changePassword(user.getUid(), user.getUid(), MD5Util.toMD5(oldPwd),
            MD5Util.toMD5(newPwd));
    toObserverBelrevex(context, observable, changePwdListener);
  }

  @Override
  public void channelLogin(Context context, String channel, String uuid, String token,
      ObserverOnNextAndErrorListener<User> loginListener) {
    // Channel becomes the path segment; the channel uid and token travel as query parameters.
    Observable<BelrevexResponse<User>> observable =
        service.channelLogin(channel, uuid, token);
    toObserverBelrevex(context, observable, loginListener);
  }

  @Override
  public void channelLogin(Context context, String channel, String uuid, String token,
      String nickName, String email, ObserverOnNextAndErrorListener<User> loginListener) {
    // Same validation endpoint with nickName added; only channel, uuid, token and nickName are
    // sent.
    Observable<BelrevexResponse<User>> observable =
        service.channelLogin(channel, uuid, token, nickName);
    toObserverBelrevex(context, observable, loginListener);
  }

  @Override
  public void bindChannelOrLogin(Context context, Map<String, Object> params,ObserverOnNextAndErrorListener<User> loginListener) {

  }

  @Override public void accessTokenLogin(Context context, Long uid, String channel,
      String accessToken, String nickName,
      ObserverOnNextAndErrorListener<User> accessTokenLoginListener) {

  }

  @Override
  public void sendBIData(Context context, Long uid, int type, String zoneId, String zoneName,
      String serverId, String serverName, String roleId, String roleName, int roleLevel, int vip,
      ObserverOnNextAndErrorListener<String> biObserver) {
    // Reports a role event with uid and event type as path segments and the zone, server, role and
    // VIP details as query parameters.
    ProgressObserver<String> observer = new ProgressObserver<String>(context, biObserver, false);
    Observable<BelrevexResponse<String>> observable =
        service.sendBIData(uid, type, zoneId, zoneName, serverId, serverName, roleId, roleName,
            roleLevel, vip);
    toObserverBelrevex(observable, observer);
  }

  @Override public void sendCustomBIData(Context context, Long uid, String customKey, String zoneId,
      String zoneName, String serverId, String serverName, String roleId, String roleName,
      int roleLevel, int vip, ObserverOnNextAndErrorListener<String> biObserver) {
    ProgressObserver<String> observer = new ProgressObserver<String>(context, biObserver, false);
    // Unlike sendBIData, uid and the custom key travel as query parameters on a fixed path.
    Observable<BelrevexResponse<String>> observable =
        service.sendCustomBIData(uid,customKey, zoneId, zoneName, serverId, serverName, roleId, roleName,
            roleLevel, vip);
    toObserverBelrevex(observable, observer);
  }

  @Override public void sendActivation(Context context, int id, String serverId,ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
    ProgressObserver<String> observer = new ProgressObserver<String>(context, observerOnNextAndErrorListener, false);
    Observable<BelrevexResponse<String>> observable = service.sendActivation(id,serverId);
    toObserverBelrevex(observable, observer);
  }

  @Override public void sendActivation(Context context, int id, String zoneId, String serverId,
      ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
    ProgressObserver<String> observer = new ProgressObserver<String>(context, observerOnNextAndErrorListener, false);
    // Both overloads hit the same equipment endpoint; this one adds zone_id beside server_id.
    Observable<BelrevexResponse<String>> observable = service.sendActivation(id,zoneId,serverId);
    toObserverBelrevex(observable, observer);
  }

  @Override public void payOrderRegist(Context context, OrderInfo orderInfo,
      ObserverOnNextAndErrorListener<Map<String, String>> observerOnNextAndErrorListener) {

    Observable<BelrevexResponse<Map<String, String>>> observable;

    try {
      // Writes the current user's uid into orderInfo and also sends it as the uid query. A null
      // user throws here and is reported by the catch below.
      orderInfo.setUid(user.getUid() + "");
      // The callbackUrl overload is chosen only for a non-empty callback URL; otherwise that
      // parameter is left out of the request.
      if (TextUtils.isEmpty(orderInfo.getCallbackUrl())){
        // extInfo is URL-encoded as UTF-8 before it becomes a query value; the trailing + "" only
        // makes a String. A null extInfo makes encode throw.
        observable = service.payOrderRegist(orderInfo.getChannel(),channelId,user.getUid() + ""
            ,orderInfo.getItemName(),orderInfo.getItemId()
            ,orderInfo.getItemAmount() + "",URLEncoder.encode(orderInfo.getExtInfo(),"UTF-8")+""
            ,orderInfo.getServerId(),orderInfo.getSanbox(),orderInfo.getCurrencyCode(),
            orderInfo.getPayType(),orderInfo.getZoneId());


      }else {
        observable = service.payOrderRegist(orderInfo.getChannel(),channelId,user.getUid() + ""
            ,orderInfo.getItemName(),orderInfo.getItemId()
            ,orderInfo.getItemAmount() + "",URLEncoder.encode(orderInfo.getExtInfo(),"UTF-8")+""
            ,orderInfo.getServerId(),orderInfo.getSanbox(),orderInfo.getCurrencyCode(),
            orderInfo.getPayType(),orderInfo.getZoneId(),orderInfo.getCallbackUrl());
      }
      toObserverBelrevex(context,observable,observerOnNextAndErrorListener);
    }catch (Exception e){
      // Any exception thrown inside the try, for example from encoding or a missing user, reaches
      // the listener as a BelrevexException with code -1 instead of propagating to the caller.
      observerOnNextAndErrorListener.onError(new BelrevexException(-1, e));
    }
  }

  @Override
  public void googleSurePay(Context context, String channel, String orderId, String data, String signature,
      ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
    // Sends the purchase data and its signature with the order id to the channel's pay endpoint
    // for confirmation.
    Observable<BelrevexResponse<String>> observable = service.googleSurePay(channel, orderId, data, signature);
    toObserverBelrevex(context, observable, observerOnNextAndErrorListener);
  }

  @Override public void paypalSurePay(Context context, String channel, String orderId,
      String channelOrderId, String channelPayerId,
      ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {

  }

  @Override
  public void resetAccount(Context context, String recoveryId, String recoveryCode,
      ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
    // The recovery id is a path segment and the recovery code a query parameter; success yields a
    // User.
    Observable<BelrevexResponse<User>> observable = service.resetAccount(recoveryId, recoveryCode);
    toObserverBelrevex(context, observable, observerOnNextAndErrorListener);
  }

  @Override public void getProductInfo(Context context, String productId, int type,
      String zone, ObserverOnNextAndErrorListener<List<ProductInfo>> observerOnNextAndErrorListener) {
    // productId and type form the path and zone is a query, so the same call serves the different
    // kinds of goods listing.
    Observable<BelrevexResponse<List<ProductInfo>>> observable = service.getProductInfo(productId, type, zone);
    toObserverBelrevex(context, observable, observerOnNextAndErrorListener);
  }

  @Override public void getShortTermItem(Context context, ObserverOnNextAndErrorListener<Map<String, List<ShortTermItem>>> observerOnNextAndErrorListener) {
    Observable<BelrevexResponse<Map<String, List<ShortTermItem>>>> observable = service.getShortTermItem();
    toObserverBelrevex(context, observable, observerOnNextAndErrorListener);
  }

  @Override
  public void sendBIData(Context context, Map<String, String> map, final Callback<ResponseBody> callback) {
    // Each value is looked up by key; a missing key gives null, which Retrofit leaves out of the
    // query. enqueue sends the request asynchronously and reports to the raw callback, without
    // toObserverBelrevex or the retry-enabled client.
    Call<ResponseBody> call = biService.sendBIData(map.get("snid"), map.get("gameid"), map.get("clientid"),
        map.get("ds"), map.get("metric"), map.get("jsonString"));
    call.enqueue(callback);
  }

  @Override public void isSupportThirdPay(Context context,
      ObserverOnNextAndErrorListener<Boolean> observerOnNextAndErrorListener) {
    Observable<BelrevexResponse<Boolean>> observable = service.isSupportThirdPay();
    toObserverBelrevex(context, observable, observerOnNextAndErrorListener);
  }

  @Override public void getThirdPartyPayment(Context context,
      ObserverOnNextAndErrorListener<Map<String, List<String>>> observerOnNextAndErrorListener) {

  }

  @Override public void repeatCodeAccount(Context context, Long uid, String recoveryId,
      String recoveryCode, ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {

  }

  @Override
  public void deleteAccount(Context context,
      ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {

  }
}
