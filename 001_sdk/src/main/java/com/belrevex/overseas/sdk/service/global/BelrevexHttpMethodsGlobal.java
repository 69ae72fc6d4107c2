/*
 * Implements the SDK's overseas HTTP layer on a Retrofit service backed by OkHttp. Each account,
 * binding and payment call becomes an RxJava request that runs on the io scheduler and reports to
 * the caller's listener on the Android main thread through a ProgressObserver. Account endpoints
 * return a ReturnValue envelope, which HttpResultFunc unwraps: a failure becomes a
 * BelrevexException, and a successful value goes through a TypeConverter. Payment endpoints post
 * to absolute URLs under the charge open API base and read plain code/msg maps instead. trialLogin
 * and bindChannelOrLogin share loginParams, mContext and mListener, so a server demand for
 * verification can show a captcha and replay the same request.
 */
package com.belrevex.overseas.sdk.service.global;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.AbstractBelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.base.ProgressObserver;
import com.belrevex.overseas.sdk.service.global.bean.LoginInfo;
import com.belrevex.overseas.sdk.service.global.bean.ReturnValue;
import com.belrevex.overseas.sdk.service.global.bean.UserLoginResponse;
import com.belrevex.overseas.sdk.service.global.converter.LoginInfoToStringConverter;
import com.belrevex.overseas.sdk.service.global.converter.StringToMap;
import com.belrevex.overseas.sdk.service.global.converter.StringToStringConverter;
import com.belrevex.overseas.sdk.service.global.converter.TypeConverter;
import com.belrevex.overseas.sdk.service.global.converter.UserLoginResponseToUserConverter;
import com.belrevex.overseas.sdk.service.interceptor.LoggingInterceptor;
import com.belrevex.overseas.sdk.service.interceptor.RetryIntercepter;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The user, channel, channelId and productId fields used throughout are not declared here and come
 * from AbstractBelrevexHttpMethods.
 */
public class BelrevexHttpMethodsGlobal extends AbstractBelrevexHttpMethods {
    /**
     * Retrofit proxy created once in the constructor; every request in this class is issued
     * through it.
     */
    private BelrevexGlobalService service;
    /**
     * Set only by trialLogin and bindChannelOrLogin; the captcha dialog and its replayed request
     * use it after a verify-limit error.
     */
    private Context mContext;
    /**
     * Only the listener of the most recent trialLogin or bindChannelOrLogin call; verifyOnLimit
     * forwards results here, so a newer call replaces the target of any request still in flight.
     */
    private ObserverOnNextAndErrorListener<User> mListener;
    /**
     * Request body for trialLogin2 and bindChannelOrLogin, rebuilt on each of those calls and
     * extended with the captcha result before a replay.
     */
    private HashMap<String, Object> loginParams = new HashMap<>();
    private String params;
    /**
     * Kept in a field so the captcha callback can dismiss the dialog that produced it.
     */
    TencentVerificationCode customDialog;

    //验证码过于频繁
    private static String secret_verify_limit="SECRET_VERIFY_LIMIT";
    //渠道登录验证失败
    private static String channel_login_validate_failed="CHANNEL_LOGIN_VALIDATE_FAILED";
    //渠道绑定结果错误（该账号已经绑定HooLai账号）
    private static String channel_bind_result="ACCOUNT_ALREADY_BIND";
    //渠道绑定后，登录HL后台失败
    private static String channel_bind_loginFail="ACCOUNT_INVALID_LOGIN_STATUS";
    //一键绑定中的UID一键登录
    private static String channel_yjm_login_failed="ACCOUNT_INVALID_LOGIN_STATUS";
    //一键注册中的UID一键登录
    private static String channel_yjm_login_notfound="LOGIN_INFO_NOT_FOUND";
    //删除渠道失败
    private static String channel_account_delete="CONNECT_CUSTOMER_SERVICE";


    /**
     * Application interceptors run in the order added, so the header interceptor sees each request
     * before logging and retry do; connect and read each time out after 20 seconds.
     */
    public BelrevexHttpMethodsGlobal() {
        //手动创建一个OkHttpClient并设置超时时间等设置
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor_Global())
                .addInterceptor(new LoggingInterceptor())  //日志记录
                .addInterceptor(new RetryIntercepter(3)) // 失败重连3次
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);


        // getBASE_URL resolves to the override below even here in the constructor, so the https
        // upgrade is already applied to the base URL.
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(getBASE_URL())
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        service = retrofit.build().create(BelrevexGlobalService.class);
    }

    /**
     * Upgrades the base URL's scheme on newer Android versions, where cleartext traffic is blocked
     * by default, and leaves internal and test hosts alone.
     */
    @Override
    protected String getBASE_URL() {
        //API 27 以上将 http 改为 https（内网与测试地址除外）
        String url = super.getBASE_URL();
        // A null base URL is returned unchanged.
        if (url != null) {
            // Strictly greater than O_MR1 (API 27) means API 28 and above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                if (url.startsWith("http:") && !url.startsWith("http://10") && !url.startsWith("http://111") && !url.startsWith("http://sdk") && !url.startsWith("http://accesstest")) {
                    // Only the leading scheme is replaced; for example, an http: URL whose host is
                    // not excluded comes back identical except that it begins with https:.
                    url = url.replaceFirst("http:", "https:");
                }
            }
        }
        return url;
    }

    /**
     * init 请求
     *
     * @param context
     */
    @Override
    public void init(Context context, String initResponse, ObserverOnNextAndErrorListener<BelrevexChannelInfo> listener) {
        // The observable is built even when a cached response is supplied, but it is only
        // subscribed, and so only sent, on the branch that has no cached response.
        Observable<ReturnValue<String>> o = service.init(channelId);
        // Parses the init value, a JSON string, into channel settings; any exception thrown here
        // fails the whole conversion.
        TypeConverter<String, BelrevexChannelInfo> converter = new TypeConverter<String, BelrevexChannelInfo>() {
            @Override
            public BelrevexChannelInfo convert(String s) {
                // Parsing into Map.class gives JSON booleans as Boolean and strings as String,
                // which is what the casts and instanceof checks below depend on.
                Gson gson = new Gson();
                //最外层的map集合
                Map<String, Object> initMap = gson.fromJson(s, Map.class);

                //获取loginInfo
                Map loginInfoMap = (Map) initMap.get("loginInfo");

                // A response without "loginInfo" throws below, and the whole conversion fails.
                com.belrevex.overseas.sdk.service.global.bean.LoginInfo serverLoginInfo = new Gson().fromJson(gson.toJson(loginInfoMap), com.belrevex.overseas.sdk.service.global.bean.LoginInfo.class);
                // Copies the server's login data into a User; udid becomes the device id.
                User user = new User();
                user.setUid(serverLoginInfo.getUid());
                user.setUsername(serverLoginInfo.getAccount());
                user.setDevice_id(serverLoginInfo.getUdid());
                // The phone check runs after the email check, so when both are non-empty the phone
                // wins; with only an email, the email is kept.
                if (!TextUtils.isEmpty(serverLoginInfo.getEmail())) {
                    user.setEmailOrPhone(serverLoginInfo.getEmail());
                }
                if (!TextUtils.isEmpty(serverLoginInfo.getPhone())) {
                    user.setEmailOrPhone(serverLoginInfo.getPhone());
                }
                // Wraps the user for the channel info, again preferring phone over email for
                // emailOrPhone.
                com.belrevex.overseas.sdk.model.LoginInfo loginInfo = new com.belrevex.overseas.sdk.model.LoginInfo(user, -1, null);
                loginInfo.setAccount(serverLoginInfo.getAccount());
                if (!TextUtils.isEmpty(serverLoginInfo.getEmail())) {
                    loginInfo.setEmailOrPhone(serverLoginInfo.getEmail());
                }
                if (!TextUtils.isEmpty(serverLoginInfo.getPhone())) {
                    loginInfo.setEmailOrPhone(serverLoginInfo.getPhone());
                }

                BelrevexChannelInfo channelInfo = new BelrevexChannelInfo();
                // Debug is set to true on every init response.
                channelInfo.setDebug(true);
                channelInfo.setUserLoginInfo(loginInfo);


                //通过map去获取是否显示相应功能的值
                //是否开启官方社区
                channelInfo.setOpenForum((Boolean) initMap.get("showFW"));
                //是否开启登陆界面（固定为关闭）
                Object loginViewO = initMap.get("showLoginView");
                // Overwriting the server value means the instanceof test below always passes, so
                // setShowLoginView(false) runs on every init.
                loginViewO = false;
                boolean showLoginView = false;
                if (loginViewO instanceof Boolean) {
                    showLoginView = (boolean) loginViewO;
                    channelInfo.setShowLoginView(showLoginView);
                }
                //是否开启googleLogin
                channelInfo.setShowGoogleLogin((Boolean) initMap.get("showGL"));
                //是否开启facebook
                channelInfo.setShowFBLogin((Boolean) initMap.get("showFBL"));
                //pgUi版本类型
                channelInfo.setUitype((String) initMap.get("showuitype"));
                //fb是否强制需要邮箱
                Object facebookNeedEmail = initMap.get("fbEmail");
                // The instanceof guard skips the setter when fbEmail is missing or not a JSON
                // boolean; the plain casts elsewhere throw ClassCastException when a present key
                // holds another type.
                if (facebookNeedEmail instanceof Boolean) {
                    channelInfo.setFacebookNeedEmail((boolean) facebookNeedEmail);
                }
                //pgSDk google-game 开关
                Object showGG = initMap.get("showgGG");
                // The same guard applies to the showgGG key.
                if (showGG instanceof Boolean) {
                    channelInfo.setUseGoogleGame((boolean) showGG);
                }
                //启用BluePay
                channelInfo.setUseBluePay((Boolean) initMap.get("showbp"));
                //启用Coda
                channelInfo.setUseCodaPay((Boolean) initMap.get("showcoda"));
                //启用MolPay
                channelInfo.setUseMolPay((Boolean) initMap.get("showmol"));
                //启用Xsolla
                channelInfo.setUseXsolla((Boolean) initMap.get("showxl"));
                //启用MyCard
                channelInfo.setUseMycard((Boolean) initMap.get("showmd"));
                //启用catAppult
                channelInfo.setUseCatAppult((Boolean) initMap.get("showcapt"));
                //启用paypal
                channelInfo.setUsePaypal((Boolean) initMap.get("showpp"));
                //启用payermaxH5
                channelInfo.setUsePayermaxH5((Boolean) initMap.get("showpmh5"));
                //启用pagsmile
                channelInfo.setUsePagsmile((Boolean) initMap.get("showpgs"));
                //启用AliPay
                channelInfo.setUseAliPay((Boolean) initMap.get("showalipay"));
                //启用LinkPay
                channelInfo.setUseLinkPay((Boolean) initMap.get("showlinkpay"));
                //启用IgamePay
                channelInfo.setUseIgamePay((Boolean) initMap.get("showig"));
                //启用UnipinPay
                channelInfo.setUseUnipinPay((Boolean) initMap.get("showup"));
                //启用Pgs
                Object enablePgs = initMap.get("enablePgs");
                // enablePgs is read only as a string: "true" in any letter case enables it, any
                // other string disables it, and a JSON boolean skips the setter.
                if (enablePgs != null && enablePgs instanceof String) {
                    channelInfo.setEnablePgs(Boolean.parseBoolean((String) enablePgs));
                }

                //启用第三方支付
                if (channelInfo.isUseBluePay() || channelInfo.isUseCodaPay() || channelInfo.isUseMolPay()
                        || channelInfo.isUseXsolla() || channelInfo.isUseMycard() || channelInfo.isUseCatAppult()
                        || channelInfo.isUsePaypal() || channelInfo.isUsePayermaxH5() || channelInfo.isUsePagsmile()
                        || channelInfo.isUseIgamePay() || channelInfo.isUseUnipinPay() || channelInfo.isUseAliPay()
                        || channelInfo.isUseLinkPay()) {
                    // This is set to true when any one of the thirteen third-party pay flags read
                    // above is on; nothing here sets it to false.
                    channelInfo.setUseThirdPay(true);
                }

                //启用在线客服
                channelInfo.setUseAiHelp((Boolean) initMap.get("useAiHelp"));
                //启用验证
                channelInfo.setCaptchaAppId((String) initMap.get("captchaAppId"));
                //是否开启TwtterLogin
                channelInfo.setShowTwitterLogin((Boolean) initMap.get("showTT"));

                // showYJM uses the same guard, leaving the setter uncalled for a missing or
                // non-boolean value.
                Object showYJM = initMap.get("showYJM");
                if (showYJM instanceof Boolean) {
                    channelInfo.setShowYJM((boolean) showYJM);
                }
                // Logs both the raw map and the resulting channel info under the same tag.
                Log.d("fastaccess_accesssdk", initMap.toString());
                Log.d("fastaccess_accesssdk", channelInfo.toString());

                return channelInfo;
            }
        };

        // With a cached response, conversion runs synchronously on the caller's thread and calls
        // onNext directly, with no progress observer; a conversion exception is thrown out of init
        // instead of reaching the listener.
        if (!TextUtils.isEmpty(initResponse)) {
            listener.onNext(converter.convert(initResponse));
        } else {
            // Without a cached response, the request goes out and the same converter runs on the
            // envelope's value.
            this.toObserverBelrevex(context, o, listener, converter);
        }
    }

    @Override
    public void trialLogin(Context context, Map<String, Object> entity, ObserverOnNextAndErrorListener<User> listener) {
        // Context and listener are stored because the captcha path needs them after this method
        // has returned.
        mContext = context;
        mListener = listener;
        // The map is shared with bindChannelOrLogin, so keys from the previous call, such as
        // bindTag, are dropped before the new entity is copied in.
        if (loginParams.size() > 0) {
            loginParams.clear();
        }
        // The entity is copied first, so channelId, productId and udid overwrite any keys of the
        // same name that it carries.
        loginParams.putAll(entity);
        loginParams.put("channelId", this.channelId);
        loginParams.put("productId", this.productId);
        loginParams.put("udid", AccessHttpService.getUDID());

        Observable<ReturnValue<UserLoginResponse>> observable = service.trialLogin2(loginParams);
        // verifyOnLimit(false) makes a verify-limit error show a captcha and replay trialLogin2
        // with the same params.
        this.toObserverBelrevex(context, observable, verifyOnLimit(false), new UserLoginResponseToUserConverter());
    }

    @Override
    public void login(Context context, String account, String password, ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
        // A plain account and password login; the result goes through the same envelope check and
        // User conversion.
        Observable<ReturnValue<UserLoginResponse>> o = service.login(productId, account, password);

        this.toObserverBelrevex(context, o, observerOnNextAndErrorListener, new UserLoginResponseToUserConverter());
    }

    @Override
    public void getVerifyCode(Context context, String email, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        // Password-reset code; the envelope's string value is passed straight through.
        Observable<ReturnValue<String>> observable = service.getFindPasswordCode(productId, email);
        this.toObserverBelrevex(context, observable, observerOnNextAndErrorListener, new StringToStringConverter());
    }

    @Override
    public void getRegistVerifyCode(Context context, String email, ObserverOnNextAndErrorListener<Map<String, Object>> observerOnNextAndErrorListener) {
        // The registration code reply is turned into a map by StringToMap.
        Observable<ReturnValue<String>> observable = service.getRegisterCode(productId, email);
        this.toObserverBelrevex(context, observable, observerOnNextAndErrorListener, new StringToMap());
    }

    @Override
    public void getBingVerifyCode(Context context, String email, ObserverOnNextAndErrorListener<Map<String, Object>> observerOnNextAndErrorListener) {
        // Reads the current user's uid, so user must be set; a null user throws here, on the
        // caller's thread, before any request.
        Observable<ReturnValue<String>> observable = service.getBindPhoneCode(productId, user.getUid(), email);
        this.toObserverBelrevex(context, observable, observerOnNextAndErrorListener, new StringToMap());
    }

    @Override
    public void findPwd(Context context, String email, String code, String password, ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
        // The service takes the code before the email, which is the reverse of this method's
        // parameter order.
        Observable<ReturnValue<UserLoginResponse>> o = service.findPwd(productId, code, email, password);
        this.toObserverBelrevex(context, o, observerOnNextAndErrorListener, new UserLoginResponseToUserConverter());
    }


    @Override
    public void registerByAccount(Context context, String email, String password, ObserverOnNextAndErrorListener<User> listener) {
        // Registers without a verification code and signs in, converting the reply to a User.
        Observable<ReturnValue<UserLoginResponse>> o = service.registerByAccount(productId, email, password);
        this.toObserverBelrevex(context, o, listener, new UserLoginResponseToUserConverter());
    }

    @Override
    public void registerByCode(Context context, String email, String verifyCode, String password, ObserverOnNextAndErrorListener<User> listener) {
        // The service again takes verifyCode before the email.
        Observable<ReturnValue<UserLoginResponse>> o = service.registerByCode(productId, verifyCode, email, password);
        this.toObserverBelrevex(context, o, listener, new UserLoginResponseToUserConverter());
    }

    @Override
    public void bindAccount(Context context, String email, String password, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        // Needs a current user; the bound login info is reduced to a string by
        // LoginInfoToStringConverter.
        Observable<ReturnValue<LoginInfo>> o = service.bindAccount(email, user.getUid(), password);
        this.toObserverBelrevex(context, o, observerOnNextAndErrorListener, new LoginInfoToStringConverter());
    }

    @Override
    public void bindPhone(Context context, String phone, String verifyCode, String password, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        // The phone goes through the bindEmail endpoint with the verify code placed before it.
        Observable<ReturnValue<LoginInfo>> o = service.bindEmail(productId, user.getUid(), verifyCode, phone, password);
        this.toObserverBelrevex(context, o, observerOnNextAndErrorListener, new LoginInfoToStringConverter());
    }

    @Override
    public void changePwd(Context context, String oldPassword, String newPassword, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        // Needs a current user; only the uid and both passwords are sent.
        Observable<ReturnValue<String>> observable = service.changePwd(user.getUid(), oldPassword, newPassword);
        this.toObserverBelrevex(context, observable, observerOnNextAndErrorListener, new StringToStringConverter());
    }

    @Override
    public void channelLogin(Context context, String channel, String openId, String access_token, ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
        // Delegates with an empty nickname and email.
        channelLogin(context, channel, openId, access_token, "", "", observerOnNextAndErrorListener);
    }

    @Override
    public void channelLogin(Context context, String channel, String openId, String access_token, String nickName, String email, ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
        // A null or empty email is always sent as an empty string.
        Observable<ReturnValue<UserLoginResponse>> o = service.channelLogin(channelId, productId, channel, openId, access_token, nickName, TextUtils.isEmpty(email) ? "" : email);
        this.toObserverBelrevex(context, o, observerOnNextAndErrorListener, new UserLoginResponseToUserConverter());
    }

    @Override
    public void bindChannelOrLogin(Context context, Map<String, Object> entity, ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
        // Stored for the captcha dialog, as in trialLogin.
        mContext = context;

        // The map is shared with trialLogin, so its previous contents are dropped before this
        // entity is copied in.
        if (loginParams.size() > 0) {
            loginParams.clear();
        }
        loginParams.putAll(entity);
        loginParams.put("channelId", this.channelId);
        loginParams.put("productId", this.productId);
        // The bind tag is added after the entity is copied, so it overrides any bindTag the caller
        // passed.
        loginParams.put("bindTag", "BIND_TAG_PLACEHOLDER");
        // A missing or empty channel falls back to the channel field.
        loginParams.put("channel", entity.get("channel") == null || TextUtils.isEmpty(entity.get("channel") + "") ? channel : entity.get("channel"));
        // With no current user, the uid falls back to the first stored account's uid, and to 0
        // when there are no accounts or index 0 returns null.
        long uid = 0;
        if (user == null && AccountManager.getmCount() > 0) {
            AccountManager.AccountInfo accountByIndex = AccountManager.getAccountByIndex(0);
            if (accountByIndex != null) {
                uid = accountByIndex.getUid();
            }
        }
        // uid and openId are both set to the same value: the current user's uid, or the fallback
        // above.
        loginParams.put("uid", user != null ? user.getUid() : uid);
        loginParams.put("openId", user != null ? user.getUid() : uid);

        // Set before the request goes out so verifyOnLimit's callbacks reach this caller.
        mListener = observerOnNextAndErrorListener;
        Observable<ReturnValue<UserLoginResponse>> returnValueObservable = service.bindChannelOrLogin(loginParams);
        // verifyOnLimit(true) makes a captcha replay go back to bindChannelOrLogin rather than
        // trialLogin2.
        this.toObserverBelrevex(context, returnValueObservable, verifyOnLimit(true), new UserLoginResponseToUserConverter());
    }

    /**
     * Hands a login's result to mListener. When the server asks for verification
     * (SECRET_VERIFY_LIMIT) the captcha is shown instead, and its result re-sends the same login.
     */
    private ObserverOnNextAndErrorListener<User> verifyOnLimit(final boolean bind) {
        // Returns a new wrapper on each call; it holds no listener of its own and always reads the
        // current mListener.
        return new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                // Successful logins pass straight through.
                mListener.onNext(user);
            }

            @Override
            public void onError(BelrevexException e) {
                // Any error other than the verify limit, including conversion and network errors
                // that arrive as BelrevexException, is forwarded unchanged.
                if (e.getCode() != BelrevexException.SECRET_VERIFY_LIMIT) {
                    mListener.onError(e);
                    return;
                }
                // Each limit error builds a new dialog and replaces the field, so the callback
                // dismisses the dialog shown for this error.
                customDialog = new TencentVerificationCode(mContext, new MessageCallback() {
                    @Override
                    public void onMessage(String result) {
                        // The dialog is dismissed before the replay so it does not stay open while
                        // the request runs.
                        customDialog.dismiss();
                        // The captcha result is parsed into a map and merged into the existing
                        // params, overwriting keys of the same name while keeping the original
                        // login fields.
                        loginParams.putAll(new StringToMap().convert(result));
                        // The bind flag passed to verifyOnLimit picks the same endpoint as the
                        // first attempt.
                        Observable<ReturnValue<UserLoginResponse>> o = bind ? service.bindChannelOrLogin(loginParams) : service.trialLogin2(loginParams);
                        // Wrapping the replay again means another verify-limit reply shows another
                        // captcha, and this repeats until success or a different error.
                        toObserverBelrevex(mContext, o, verifyOnLimit(bind), new UserLoginResponseToUserConverter());
                    }
                });
                customDialog.show();
            }
        };
    }

    @Override
    public void sendBIData(Context context, Long uid, int type, String zoneId, String zoneName, String serverId, String serverName, String roleId, String roleName, int roleLevel, int vip, ObserverOnNextAndErrorListener<String> listener) {
        //global 版本不实现此接口
    }

    @Override
    public void sendCustomBIData(Context context, Long uid, String customKey, String zoneId, String zoneName, String serverId, String serverName, String roleId, String roleName, int roleLevel, int vip, ObserverOnNextAndErrorListener<String> listener) {
        //global 版本不实现此接口
    }

    @Override
    public void sendActivation(Context context, int type, String serverId, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        //global 版本不实现此接口
    }

    /**
     * activation 激活
     *
     * @param observerOnNextAndErrorListener
     */
    @Override
    public void sendActivation(Context context, int type, String zoneId, String serverId, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        //global 版本不实现此接口
    }

    /**
     * Registers a payment order with the pay channel's pre-order endpoint, which returns a plain
     * map rather than a ReturnValue envelope.
     */
    @Override
    public void payOrderRegist(Context context, OrderInfo orderInfo, ObserverOnNextAndErrorListener<Map<String, String>> observerOnNextAndErrorListener) {


        // o stays null when the order cannot be built, and the subscribe step below is then
        // skipped.
        Observable<Map<String, String>> o = null;
        // An empty order id fails at once with code -2 and nothing is sent.
        if (TextUtils.isEmpty(orderInfo.getOrderId())) {
            observerOnNextAndErrorListener.onError(new BelrevexException(-2, new RuntimeException("")));
            return;
        }
        // Any exception in this block, such as from a null user, a null pay channel or null
        // extInfo, leaves o null and reaches the listener as an error.
        try {
            // The uid on the order is always overwritten with the current user's uid as a string.
            orderInfo.setUid(user.getUid() + "");
            Log.d("zzz", "pay params：" + orderInfo.toString());
            String payCh = orderInfo.getChannel();
            // The xsolla channel is routed to the xsollah5 endpoint; other channels use their own
            // name.
            if (payCh.equals("xsolla")) {
                payCh = "xsollah5";
            }
            // For example, channel "paypal" gives the charge base URL followed by
            // "/paypal_pre_order.hl".
            String url = BuildPackageInfo.getInstance().getChargeOpenApiUrl() + "/" + payCh + "_pre_order.hl";
            // extInfo is URL-encoded as UTF-8 before sending, and the platform is always sent as
            // "android".
            o = service.payOrderRegist(url,
                    this.channelId, orderInfo.getUid(), orderInfo.getItemName(), orderInfo.getItemId(),
                    orderInfo.getItemAmount() + "", orderInfo.getOrderId(), URLEncoder.encode(orderInfo.getExtInfo(), "UTF-8"),
                    orderInfo.getServerId(), orderInfo.getSanbox(),
                    orderInfo.getCurrencyCode(), orderInfo.getPayType(), orderInfo.getZoneId(), orderInfo.getCallbackUrl(), "android"
            );
        } catch (Exception e) {
            // Build failures, such as a null user, null channel or null extInfo, are logged and
            // reported with code -1.
            LogUtil.e(e);
            observerOnNextAndErrorListener.onError(new BelrevexException(-1, e));
        }
        // The raw map reaches the listener unchecked; no code field is inspected on this path.
        if (o != null) {
            Observer<Map<String, String>> observer = new ProgressObserver<>(context, observerOnNextAndErrorListener);
            o.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    @Override
    public void googleSurePay(Context context, String channel, String signed, String purchaseData, String type, final ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        // Google purchase confirmation posts to a fixed path under the charge base URL.
        String url = BuildPackageInfo.getInstance().getChargeOpenApiUrl() + "/google_consume.hl";
        // With user uid 42, channel id 7, purchase data P and zone Z, signed becomes
        // "unknown42|7|P|Z|false|Z|||unknown"; the uid follows "unknown" with no separator.
        if ("unknown".equals(signed) && getUser() != null) {
            //订单号未知时，自己拼接
            signed = signed + getUser().getUid() + "|" + BuildPackageInfo.getInstance().getChannelId() + "|" + purchaseData + "|" + HLSdk.getZoneId() + "|" + false + "|" + HLSdk.getZoneId() + "|||unknown";
        }
        Observable<Map<String, String>> o = service.googleSurePay(url, signed, purchaseData, type);
        Observer<Map<String, String>> observer = new ProgressObserver<>(context, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> stringStringMap) {
                // Only a code of "1" counts as success, and msg is passed on; any other code,
                // including a missing one, becomes error -11 carrying msg.
                if ("1".equals(stringStringMap.get("code"))) {
                    observerOnNextAndErrorListener.onNext(stringStringMap.get("msg"));
                } else {
                    observerOnNextAndErrorListener.onError(new BelrevexException(-11, new RuntimeException(stringStringMap.get("msg"))));
                }
            }

            @Override
            public void onError(BelrevexException e) {
                observerOnNextAndErrorListener.onError(e);
            }
        });


        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void paypalSurePay(Context context, String channel, String paymentId, String orderId, String payerId, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        // PayPal confirmation sends the payment, order and payer ids to a fixed validate path.
        String url = BuildPackageInfo.getInstance().getChargeOpenApiUrl() + "/validate_paypal.hl";
        Observable<Map<String, String>> o = service.paypalSurePay(url, paymentId, orderId, payerId);
        Observer<Map<String, String>> observer = new ProgressObserver<>(context, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> stringStringMap) {
                // The whole reply map is logged before it is checked.
                LogUtil.print("支付确认结果:" + stringStringMap.toString());
                // The same rule as Google confirmation: code "1" yields msg, anything else gives
                // error -11.
                if ("1".equals(stringStringMap.get("code"))) {
                    observerOnNextAndErrorListener.onNext(stringStringMap.get("msg"));
                } else {
                    observerOnNextAndErrorListener.onError(new BelrevexException(-11, new RuntimeException(stringStringMap.get("msg"))));
                }
            }

            @Override
            public void onError(BelrevexException e) {
                observerOnNextAndErrorListener.onError(e);
            }
        });


        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void resetAccount(Context context, String recoveryId, String recoveryCode, ObserverOnNextAndErrorListener<User> listener) {
        // Signs in with a recovery id and code; the literal "recovery" is sent as the fourth
        // argument.
        Observable<ReturnValue<UserLoginResponse>> o = service.recoveryCodeLogin(productId, recoveryId, recoveryCode, "recovery");
        this.toObserverBelrevex(context, o, listener, new UserLoginResponseToUserConverter());
    }

    @Override
    public void getProductInfo(Context context, String channelId, int region, String categoryKey, ObserverOnNextAndErrorListener<List<ProductInfo>> observerOnNextAndErrorListener) {
        //global 版本不实现此接口
    }

    @Override
    public void getShortTermItem(Context context, ObserverOnNextAndErrorListener<Map<String, List<ShortTermItem>>> observerOnNextAndErrorListener) {
        // The item map is handed to the listener as parsed, with no code or emptiness check.
        String url = BuildPackageInfo.getInstance().getChargeOpenApiUrl() + "/shortTermItem.hl";
        Observable<Map<String, List<ShortTermItem>>> o = service.getShortTermItem(url);
        Observer<Map<String, List<ShortTermItem>>> observer = new ProgressObserver<>(context, observerOnNextAndErrorListener);
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void sendBIData(Context context, Map<String, String> params, Callback<ResponseBody> callback) {
        //global 版本不实现此接口
    }


    @Override
    public void isSupportThirdPay(Context context, ObserverOnNextAndErrorListener<Boolean> observerOnNextAndErrorListener) {
        // Asks whether third-party pay is available for short-term items or cash cards.
        String url = BuildPackageInfo.getInstance().getChargeOpenApiUrl() + "/supportThirdPayShorttermOrCashcard.hl";
        Observable<Map<String, String>> o = service.isSupportThirdPay(url);
        Observer<Map<String, String>> observer = new ProgressObserver<>(context, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> stringStringMap) {
                // The listener receives only true; any code other than "1" becomes error -11
                // rather than false.
                if ("1".equals(stringStringMap.get("code"))) {
                    observerOnNextAndErrorListener.onNext(true);
                } else {
                    observerOnNextAndErrorListener.onError(new BelrevexException(-11, new RuntimeException(stringStringMap.get("msg"))));
                }
            }

            @Override
            public void onError(BelrevexException e) {
                observerOnNextAndErrorListener.onError(e);
            }
        });
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void getThirdPartyPayment(Context context, ObserverOnNextAndErrorListener<Map<String, List<String>>> observerOnNextAndErrorListener) {
        // Fetches the third-party payment list as a map of string lists.
        String url = BuildPackageInfo.getInstance().getChargeOpenApiUrl() + "/getThirdPartyPayment.hl";
        Observable<Map<String, List<String>>> o = service.getThirdPartyPayment(url);
        Observer<Map<String, List<String>>> observer = new ProgressObserver<>(context, new ObserverOnNextAndErrorListener<Map<String, List<String>>>() {
            @Override
            public void onNext(Map<String, List<String>> s) {
                // A null or empty map is reported as error -11 instead of being passed on.
                if (s == null || s.isEmpty()) {
                    observerOnNextAndErrorListener.onError(new BelrevexException(-11, new RuntimeException("PartyPayment isEmpty")));
                    return;
                }
                observerOnNextAndErrorListener.onNext(s);
            }

            @Override
            public void onError(BelrevexException e) {
                observerOnNextAndErrorListener.onError(e);
            }
        });
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void repeatCodeAccount(Context context, Long uid, String recoveryId, String recoveryCode, ObserverOnNextAndErrorListener<User> listener) {
        // Like resetAccount, but also sends the given uid.
        Observable<ReturnValue<UserLoginResponse>> o = service.repeatCodeLogin(uid, productId, recoveryId, recoveryCode, "recovery");
        this.toObserverBelrevex(context, o, listener, new UserLoginResponseToUserConverter());
    }

    @Override
    public void accessTokenLogin(Context context, Long uid, String channel, String access_token, String nickName, ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener) {
        // Logs in again from a stored uid and channel access token.
        Observable<ReturnValue<UserLoginResponse>> o = service.accessTokenLogin(uid, channel, access_token, nickName);
        this.toObserverBelrevex(context, o, observerOnNextAndErrorListener, new UserLoginResponseToUserConverter());
    }

    /**
     * Wraps the caller's listener in a ProgressObserver and hands off to the overload below.
     */
    private <E, T> void toObserverBelrevex(Context context, Observable<ReturnValue<E>> observable, ObserverOnNextAndErrorListener<T> listener, TypeConverter<E, T> converter) {
        Observer<T> observer = new ProgressObserver<>(context, listener);
        this.toObserverBelrevex(observable, observer, converter);
    }

    /**
     * @param observable
     * @param observer
     * @param <E>        原始数据的类型
     * @param <T>        希望到达observer的类型
     */
    private <E, T> void toObserverBelrevex(Observable<ReturnValue<E>> observable, Observer<T> observer, TypeConverter<E, T> converter) {
        // The map step runs where Retrofit emits, on the io scheduler; observeOn moves the result
        // and any error thrown by HttpResultFunc to the main thread before the observer sees them.
        observable.map(new BelrevexHttpMethodsGlobal.HttpResultFunc<>(converter))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Unwraps a ReturnValue envelope: on failure it throws so RxJava routes the error to onError,
     * and on success it converts the value.
     */
    private class HttpResultFunc<E, T> implements Function<ReturnValue<E>, T> {
        private TypeConverter<E, T> converter;

        private HttpResultFunc(TypeConverter<E, T> converter) {
            this.converter = converter;
        }

        @Override
        public T apply(ReturnValue<E> returnValue) throws Exception {
            // Known server codes are mapped to fixed BelrevexException codes, tested in the order
            // written.
            if (!returnValue.isSuccess()) {
                LogUtil.logEvent("解析异常Code :" + returnValue.getCode() + ",Desc:" + returnValue.getDesc() + ",group:" + returnValue.getGroup());
                // SECRET_VERIFY_LIMIT is the code verifyOnLimit watches for to show the captcha.
                if (returnValue.getCode().equals(secret_verify_limit)) {
                    throw new BelrevexException(BelrevexException.SECRET_VERIFY_LIMIT, new Throwable(returnValue.getDesc()));
                } else if (returnValue.getCode().equals(channel_login_validate_failed)) {
                    throw new BelrevexException(BelrevexException.CHANNEL_LOGIN_VALIDATE_FAILED, new Throwable(returnValue.getDesc()));
                } else if (returnValue.getCode().equals(channel_bind_result)) {
                    throw new BelrevexException(BelrevexException.CHANNEL_BIND_RESULT, new Throwable(returnValue.getDesc()));
                } else if (returnValue.getCode().equals(channel_bind_loginFail)) {
                    throw new BelrevexException(BelrevexException.CHANNEL_BIND_LOGIN_FIAILED, new Throwable(returnValue.getDesc()));
                } else if (returnValue.getCode().equals(channel_yjm_login_failed)) {
                    throw new BelrevexException(BelrevexException.CHANNEL_BIND_LOGIN_FIAILED, new Throwable(returnValue.getDesc()));
                } else if (returnValue.getCode().equals(channel_yjm_login_notfound)) {
                    throw new BelrevexException(BelrevexException.CHANNEL_BIND_LOGIN_FIAILED, new Throwable(returnValue.getDesc()));
                } else if (returnValue.getCode().equals(channel_account_delete)) {
                    throw new BelrevexException(BelrevexException.CHANNEL_ACCOUNT_DELETE_FAILED, new Throwable(returnValue.getDesc()));
                }


                // Any other code becomes an int through String.hashCode, so the same server code
                // always yields the same exception code; the server's description becomes the
                // cause message.
                throw new BelrevexException(returnValue.getCode().hashCode(), new Throwable(returnValue.getDesc()));
            }
            // Successes are logged too, with code, description and group.
            LogUtil.logEvent("解析成功Code :" + returnValue.getCode() + ",Desc:" + returnValue.getDesc() + ",group:" + returnValue.getGroup());
            // The converter runs on the io thread, and an exception it throws also reaches the
            // observer's onError.
            return converter.convert(returnValue.getValue());
        }
    }

    @Override
    public void deleteAccount(Context context, ObserverOnNextAndErrorListener<String> observerOnNextAndErrorListener) {
        // Needs a current user for the access token, channel uid and uid; the fifth argument is
        // always 0.
        Observable<ReturnValue<String>> o = service.deleteAccount(user.getAccess_token(), channel, channelId, user.getChannelUid(), 0, user.getUid(), productId);
        this.toObserverBelrevex(context, o, observerOnNextAndErrorListener, new StringToStringConverter());
    }

}
