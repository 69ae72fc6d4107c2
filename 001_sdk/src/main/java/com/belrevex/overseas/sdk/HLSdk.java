/*
 * Exposes the SDK entry points a game calls for startup, login, payment, role-data reporting, BI
 * upload, sharing and activity lifecycle, and routes each call to services loaded elsewhere. The
 * static init creates a single HLSdk, whose constructor prepares the HTTP layer, account manager
 * and two event reporters, then requests channel configuration. When that request succeeds, the
 * login and pay implementations are loaded by reflection and initSuccess is set. Most instance
 * methods return early until then. setUserExtData stores the role map and zone, server and role
 * ids in shared fields, which googlePay, reportSDKEvent and sendBIData read later. onDestroy
 * clears the instance, so the next init builds a new one.
 */
package com.belrevex.overseas.sdk;

import OpenUDID.OpenUDID_manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrevex.overseas.sdk.api.ExitCallback;
import com.belrevex.overseas.sdk.api.FacebookShareCallback;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaLogin;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.api.SendBICallback;
import com.belrevex.overseas.sdk.api.ThirdPayCallback;
import com.belrevex.overseas.sdk.handler.BIPollingHandler;
import com.belrevex.overseas.sdk.model.ActionType;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.EventReportType;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;
import com.belrevex.overseas.sdk.module.facebookshare.FacebookHelper;
import com.belrevex.overseas.sdk.module.googlefirebase.GoogleFirebase;
import com.belrevex.overseas.sdk.observer.AdjustReportObserver;
import com.belrevex.overseas.sdk.observer.FacebookReportObserver;
import com.belrevex.overseas.sdk.observer.FirebaseReportObserver;
import com.belrevex.overseas.sdk.reflection.AIHelperReflectUtil;
import com.belrevex.overseas.sdk.reflection.AdjustReflectUtil;
import com.belrevex.overseas.sdk.reflection.FacebookReflectUtil;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.subject.EventReporter;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;
import com.belrevex.overseas.sdk.util.ThrowableUtil;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.xgpush.PushCallback;
import com.belrevex.overseas.sdk.xgpush.PushTagsCallback;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single implementation of IHLSdk. The constructor is private, so the object is only made inside
 * init and handed out through getApi.
 */
public class HLSdk implements IHLSdk{
	// 真实使用login
	private static boolean useLogin = true;
	// 真实使用pay
	private static boolean usePay = true;
	//是否全球版本
	private boolean isGlobal = false;

	/**
	 * Receives role-data events from setUserExtData, with Facebook and Firebase observers
	 * attached. It is static and replaced each time the constructor runs.
	 */
	public static EventReporter userExtReporter;
	/**
	 * Set from role data in setUserExtData and reportSDKEvent, and cleared to "" by logout.
	 * sendBIData sends SERVER_ID, or this when SERVER_ID is empty, as the clientid.
	 */
	private static String ZONE_ID = ""; // 区 ID 
	private static String SERVER_ID = ""; // 服 ID
	/**
	 * Unlike zone and server, this is an instance field. sendBIData adds it as roleid only when it
	 * is non-empty.
	 */
	private  String ROLE_ID = ""; // 角色 ID
	/**
	 * Holds the very map last accepted by setUserExtData, not a copy, so later changes such as the
	 * added USERID show up here. It stays null until the first accepted call.
	 */
	private static Map<String,String> userExtData;
	/**
	 * Kept so that login and pay can call init again later to load an implementation that is still
	 * missing.
	 */
	private LoginCallback mLoginCallback;
	/**
	 * Loaded at most once by reflection and kept across onDestroy. It stays null if loading fails,
	 * and the calls that use it then do nothing.
	 */
	private static OverseaLogin overseaLogin;
	private static OverseaPay overseaPay;
	
	/**
	 * 是否成功初始化
	 */
	public static boolean initSuccess = false;
	/**
	 * Created only when null in init and set back to null in onDestroy. getApi can therefore
	 * return null before init or after destroy.
	 */
	public static HLSdk instance;
	
	// GOOGLE广告id,用于ADJUAST自定义上报
	public static String googleADID;

    /**
     * Serves as the context for Facebook sharing and the deprecated reportData display. It is
     * cleared in onDestroy.
     */
    public static Activity mGameActivity;
    
	/**
	 * Returns "" until role data has been set, and again after logout.
	 */
	public static String getZoneId() {
		return ZONE_ID;
	}
	
	public static String getServerId() {
		return SERVER_ID;
	}
	
	/**
	 * 指定使用的功能
	 * @param activity
	 * @param useLogin 是否使用登录
	 * @param usePay 是否使用支付
	 */
	public static void setImp(Activity activity,boolean useLogin, boolean usePay) {
		// These flags are read by init(IHLSdk, ...), so they only matter if set before init
		// succeeds. login and pay set them back to true when their implementation has not been
		// loaded.
		HLSdk.useLogin = useLogin;
		HLSdk.usePay = usePay;
	}
	
	/**
	 * Applies the saved language and starts Facebook, then creates the instance once and requests
	 * channel info using initResponse. A retry from the failure dialog calls this again and reuses
	 * the existing instance. The lock only covers starting the request, because the callbacks run
	 * later.
	 */
	public static synchronized void init(final Activity activity, final InitCallback initCallback, final LoginCallback loginCallback,final boolean isGlobal,String initResponse) {
		LogUtil.print("init: ");
		setLanguage(activity);
		
		//facebook 
		FacebookReflectUtil.getInstance().init(activity);

		if(instance == null) {
			instance = new HLSdk(activity, loginCallback,isGlobal);
		}

		// The constructor has already run AccessHttpService.init and
		// BelrevexHttpMethods.init(isGlobal) by the time this request is made on first init.
		BelrevexHttpMethods.getInstance().init(activity,initResponse,new ObserverOnNextAndErrorListener<BelrevexChannelInfo>() {
			
			@Override
			public void onNext(BelrevexChannelInfo belrevexChannelInfo) {
				// A null response is turned into error -1001 so that the same onInitFail and
				// retry-dialog path runs. If building that message throws, the game gets no
				// callback at all.
				if(belrevexChannelInfo == null){
					try {
						onError(new BelrevexException(-1001, new Throwable(activity.getResources().getString(R.string.hl_init_fail_dialog_msg))));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				// The global channel info is stored before the implementations are loaded, and
				// initSuccess is set only after loading. The gated methods therefore stay closed
				// until login and pay are in place.
				BelrevexChannelInfo.init(belrevexChannelInfo);
				instance.init(instance,activity,loginCallback);
				LogUtil.setDebug(BelrevexChannelInfo.getInstance().isDebug());
				initSuccess = true;
				// The channel info given to the game comes from the build package info, not from
				// the server response.
				ChannelInfo channelInfo  = new ChannelInfo();
				channelInfo.setId(BuildPackageInfo.getInstance().getChannelId());
				channelInfo.setProductId(BuildPackageInfo.getInstance().getProductId());

				BuildPackageInfo.getInstance().setChannelInfo(channelInfo);
				initCallback.onInitSuccess(channelInfo);
				LogUtil.print("belrevexChannelInfo="+belrevexChannelInfo.toString());
				
				// 使用AiHelper 客服系统
				if(BelrevexChannelInfo.getInstance().isUseAiHelp()){
					String AIHelp_appSecret = BuildPackageInfo.getInstance().getThirdInfo().get("aiHelpAppSecret");
					String AIHelp_domain = BuildPackageInfo.getInstance().getThirdInfo().get("aiHelpDomain");
					String AIHelp_appId = BuildPackageInfo.getInstance().getThirdInfo().get("aiHelpAppId");
					if(TextUtils.isEmpty(AIHelp_appSecret) || TextUtils.isEmpty(AIHelp_domain) || TextUtils.isEmpty(AIHelp_appId)){
						return;
					}
					if(AIHelperReflectUtil.getInstance() == null) {
						return;
					}
					AIHelperReflectUtil.getInstance().init(activity,AIHelp_appSecret,AIHelp_domain,AIHelp_appId);
				}
			}

			@Override
			public void onError(BelrevexException e) {
				LogUtil.e("init fail error msg is :"+e.getMessage(),e );
				// The game is told about the failure first. The dialog's only button then reruns
				// the whole init with the same arguments, including the same initResponse.
				initCallback.onInitFail("init Exception: code=["+e.getCode()+"],msg=["+ThrowableUtil.toClassAndMessage(e)+"]");
				
				 AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
				 builder.setTitle(R.string.hl_init_fail_dialog_title);
				 builder.setMessage(R.string.hl_init_fail_dialog_msg);
				 builder.setPositiveButton(R.string.hl_init_fail_dialog_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						 HLSdk.init(activity,initCallback, loginCallback,isGlobal,initResponse);
					}
				});
				   AlertDialog dialog = builder.create();
				   dialog.show();
				   Util.setDialogFullScreen(dialog);
			}
		});
	}
	
	/**
	 * 获取语言支持
	 * 
	 * @return
	 */
	public static Map<String, String> getSupportLanguage(Activity activity) {
		LogUtil.print("cp 获取语言支持");
		// key=语言标示，如 zh-TW,val=语言标示对应的中文或其他方式的翻译
		Map<String, String> defLanMap = new HashMap<String, String>();
		defLanMap.put("zh-tw", "繁中");
		defLanMap.put("zh-cn", "简中");
		defLanMap.put("en", "English");
		defLanMap.put("de", "Deutsch");//德语
		defLanMap.put("fr", "Français ");//法语
		defLanMap.put("pt", "Português");//葡萄牙语
	    defLanMap.put("tr","Türkçe");
	    defLanMap.put("ru", "Русский");//俄语
		defLanMap.put("ja", "日本語");//日语
		return defLanMap;
	}
	
	public static IHLSdk getApi() {
		return instance;
	}
	
	/**
	 * The saved language header is set before the HTTP service is initialised. BelrevexHttpMethods
	 * must be ready before init sends its channel request. Each observer receives its reporter in
	 * its constructor and is not kept here. Adjust is attached only when its reflection wrapper
	 * exists.
	 */
	private HLSdk(Activity activity, LoginCallback loginCallback,boolean isGlobal) {
		HLSdk.mGameActivity = activity;	
		mLoginCallback = loginCallback;
		this.isGlobal = isGlobal;
		Util.getGoogleAdid(activity);

	   //判断 设置的语言
		SharedPreferences preferences = activity.getSharedPreferences("belrevexSPInfo", Context.MODE_PRIVATE);
		String language = preferences.getString("hl_language", "");
		if(!TextUtils.isEmpty(language)){
			AccessHttpService.putLanguageHeader(language);
		}
		
	   //初始化AccessHttpService 用于发送请求给服务器
	   AccessHttpService.init(activity,BuildPackageInfo.init(activity,isGlobal),isGlobal);
	   BelrevexHttpMethods.init(isGlobal);
	   //初始化用户管理
	   AccountManager.init(activity);

	   //初始化事件上报
	   userExtReporter = new EventReporter();
	   eventReporter = new EventReporter();
	   //Adjuast 订阅
	   if(AdjustReflectUtil.getInstance() != null) {
		   new AdjustReportObserver(eventReporter);
	   }
	   //Facebook订阅
	   new FacebookReportObserver(eventReporter);
	   new FacebookReportObserver(userExtReporter);
	   //FireBase订阅
	   new FirebaseReportObserver(activity,userExtReporter);
	}
	
	/**
	 * Loads each implementation class by name through the activity's class loader and calls its
	 * static getInstance(Activity, IHLSdk). Login is loaded only when a login callback is given. A
	 * failure is printed and leaves the field null, so a later login or pay call tries again. The
	 * pay implementation also receives the login callback.
	 */
	@Override
	public void init(IHLSdk sdk,Activity activity, LoginCallback loginCallback) {
		//创建 OverseaLogin 实例
		if(useLogin && overseaLogin == null && loginCallback != null) {
			try {
				overseaLogin = (OverseaLogin) activity.getClassLoader().loadClass("com.belrevex.overseas.sdk.login."+"OverseaLoginImp").getMethod("getInstance", Activity.class,IHLSdk.class).invoke(null, activity,sdk);
				overseaLogin.init(HLSdk.instance, activity, loginCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//创建 OverseaPay 实例
		if(usePay && overseaPay == null) {
			try {
				overseaPay = (OverseaPay) activity.getClassLoader().loadClass("com.belrevex.overseas.sdk.pay."+"OverseaPayImp").getMethod("getInstance", Activity.class,IHLSdk.class).invoke(null, activity,sdk);
				overseaPay.init(HLSdk.instance, activity,  loginCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static void onCreate(Context context){

		// Sets up Firebase from a plain Context, separately from init, so it can run before any
		// Activity exists.
		GoogleFirebase.getInstance(context);

	}
	
	/**账号管理 */
	@Override
	public void accountManage(){
		LogUtil.print("accountManage: ");
		// Same gate as most entry points: the call returns with only a log line until channel info
		// has arrived, and after onDestroy because instance is null.
		if(!initSuccess || instance == null) {
			LogUtil.print("accountManage: 必须先进行初始化");
		    return;
		}
		if(useLogin && overseaLogin != null) {
			overseaLogin.accountManage();
		}
	}
	
	/**
	 * Debounce timestamp for login, per instance. It starts at 0, so the first call always passes.
	 */
	long lastLoginTime = 0L;

	/**
	 * 登录
	 */
	@Override
	public void login(Activity activity){
		LogUtil.print("login: ");
		long cur = System.currentTimeMillis();
		// Example: an accepted call at 10,000 ms followed by one at 13,000 ms differ by 3,000,
		// which is under 5,000, so the second only shows a warning. The timestamp is not moved by
		// rejected calls, so repeated taps do not extend the window.
		if (cur - lastLoginTime < 5000) {
			T.show(activity,activity.getString(R.string.hl_login_text_warnig),false);
			return;
		}
		// Updated before the init check, so a call refused for missing init still starts the
		// 5-second window.
		lastLoginTime = cur;
		if(!initSuccess || instance == null) {
			LogUtil.print("login: 必须先进行初始化");
			return;
		}
		// Loads the login implementation on demand, overriding a setImp(false) choice, but only if
		// a login callback was kept at construction.
		if(overseaLogin == null) {
			useLogin = true;
			init(this,activity,mLoginCallback);
		}

		if(useLogin && overseaLogin != null) {
			overseaLogin.login(activity);
		}
	}
	 /**退出登录 */
	@Override
	public void logout(Activity activity){
		LogUtil.print("belrevex oversea logout");
		if(!initSuccess || instance == null) {
			LogUtil.print("logout: 必须先进行初始化");
		    return;
		}
		// Role ids are cleared before AiHelp is reset. Without the AIHelp module there is nothing to
		// reset, and the login implementation still logs out.
		ZONE_ID = "";
		// After this, sendBIData sends neither clientid nor roleid until setUserExtData runs
		// again.
		SERVER_ID = "";
		ROLE_ID = "";

		if(BelrevexChannelInfo.getInstance().isUseAiHelp()){
			if(AIHelperReflectUtil.getInstance() != null) {
				AIHelperReflectUtil.getInstance().resetUserInfo();//重置用户信息
			}
		}
		
		if(useLogin && overseaLogin != null) {
			overseaLogin.logout(activity);
		}	
	}
	/**
	 * 退出 
	 * 
	 */
	@Override
	public void exit(final Activity activity, final ExitCallback exitCallback){
			LogUtil.print("exit: ");
			if(!initSuccess || instance == null) {
				LogUtil.print("exit: 必须先进行初始化");
			    return;
			}

			// The dialog is shown before its content is set through the window. The layout and
			// button ids are looked up by name in the host app's package.
			final AlertDialog dialog = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT).create();        
		    dialog.show();
		    
		    Window window = dialog.getWindow();
		    if(window!=null){

				Resources resources = activity.getResources();
				String packageName = activity.getPackageName();
				int hlSdkExit = resources.getIdentifier("hl_sdk_exit", "layout",packageName);
				final int hlExitBtn = resources.getIdentifier("hl_exit_btn", "id",packageName);
				final int hlCancelBtn = resources.getIdentifier("hl_cancel_btn", "id",packageName);
		        window.setContentView(hlSdkExit);
		        window.setGravity(Gravity.CENTER);
				View.OnClickListener listener = new View.OnClickListener() {
		        	public void onClick(View view) {
						// Both buttons share one listener. Only the exit button reports
						// onExitSuccess, and both dismiss. Closing the game is left to the
						// callback.
						if((null != exitCallback) && (null != view) && (view.getId() == hlExitBtn)) {
		        			exitCallback.onExitSuccess();
						}
		        		dialog.dismiss();
		        	} 
		        };
		        //确定
		        window.findViewById(hlExitBtn).setOnClickListener(listener);
		        //取消
		        window.findViewById(hlCancelBtn).setOnClickListener(listener);
		    }
	}




	/**
	 * 以GooglePay支付商品
	 */
	@Override
	public void googlePay(final Activity activity, String itemId, String callBackInfo, final PayCallback payCallback){
		LogUtil.print("pay: ");
		// Both checks run on the caller's thread. Only the payment call itself is posted to the UI
		// thread.
		if(!initSuccess || instance == null) {
			LogUtil.print("pay: 必须先进行初始化");
			return;
		}
		/* 判断是否已登录*/
		if(BelrevexChannelInfo.getInstance().getUserLoginInfo()== null
				|| !BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser()) {
			LogUtil.print("accountManage: 必须先登录");
			return;
		}

		// The OrderInfo singleton is overwritten on every call. callBackInfo serves as both the
		// extra info and the order id.
		final OrderInfo orderInfo = OrderInfo.getInstance();
		orderInfo.setItemId(itemId);
		orderInfo.setItemName("");
		orderInfo.setExtInfo(callBackInfo);
		orderInfo.setOrderId(callBackInfo);
		// The isSandBox third-info value must be present and numeric. Otherwise Integer.valueOf
		// throws and the call ends before the payment starts.
		orderInfo.setSanbox(Integer.valueOf((String) BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox")));
		orderInfo.setChannel("google");
		orderInfo.setChannelId(BuildPackageInfo.getInstance().getChannelId());
		// Server and zone come from the last role data. Before any role data exists, the singleton
		// keeps whatever values it already held.
		if (userExtData != null) {
			orderInfo.setServerId(userExtData.get("SERVER_ID"));
			orderInfo.setZoneId(userExtData.get("ZONE_ID"));
		}

		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    if(usePay && overseaPay != null) {
					overseaPay.googlePay(activity, itemId, callBackInfo, payCallback);
				}
			}
		});
	}
	/**
	 *支付商品
	 */
	@Override
	public void pay(Activity activity, GoodsInfo goodsInfo,boolean useThirdPay, PayCallback payCallback){
		// The pay implementation is loaded on demand before the init check. This happens even when
		// the call is later refused.
		if(overseaPay == null) {
			usePay = true;
			init(this,activity,mLoginCallback);
		}
		//打印参数
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.put("interface", "pay");
		printMap.put("itemId",goodsInfo.getItemId());
		printMap.put("itemName", goodsInfo.getItemName());
		printMap.put("amount", goodsInfo.getItemAmount() + "");
		printMap.put("currency", goodsInfo.getCurrencyCode());
		printMap.put("callBackInfo", goodsInfo.getExtInfo());
		printMap.put("payType", goodsInfo.getPayType());
		printMap.put("useThirdPay", useThirdPay+"");
		printMap.put("callbackUrl", goodsInfo.getCallbackUrl());
		//打印日志
		Util.showParams2Check(activity, printMap);
		
		//封装 payCallback，忽略为空的回调
		 final PayCallback myPayCallback = new PayCallback() {
			@Override
			public void onSuccess() {
				if(null != payCallback){
					payCallback.onSuccess();
				}
			}
			
			@Override
			public void onFail(String msg) {
				if(null != payCallback){
					payCallback.onFail(msg);
				}
			}
		};
		
		LogUtil.print("pay: ");
		if(!initSuccess || instance == null) {
			LogUtil.print("pay: 必须先进行初始化");
			return;
		}
		/* 判断是否已登录*/
		if(BelrevexChannelInfo.getInstance().getUserLoginInfo()== null
				|| !BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser()) {
			LogUtil.print("accountManage: 必须先登录");
			return;
		}
	     //上报 TO PURCHASE
		reportSDKEvent(activity,ActionType.TO_PURCHASE.getType());
		//如果是点卡类支付
		if( "cashcard".equals(goodsInfo.getPayType()) && !useThirdPay) {
			LogUtil.print("选择点卡、短代类支付时，支付接口参数useThirdPay必须为true");		
			useThirdPay = true;
		}
		
		// The third-party route needs both the caller's flag and the server's isUseThirdPay.
		// Example: flag true but channel false with payType "wallet" goes to googlePay. The same
		// case with "cashcard" shows the unsupported toast.
		if(useThirdPay && BelrevexChannelInfo.getInstance().isUseThirdPay()) {
			//第三方支付
			//test
			Log.i("molPay", "test1==>"+BuildPackageInfo.getInstance().getThirdInfo().get("test1"));
			Util.logMap(new Gson().fromJson(BuildPackageInfo.getInstance().getThirdInfo().get("test1"),Map.class));
			
			if(usePay && overseaPay != null) {
				overseaPay.pay(activity,goodsInfo,useThirdPay,payCallback);
			}
		}else {			
			if("wallet".equals(goodsInfo.getPayType())) {
				// GooglePay支付，如果已登录直接拉取支付流程
				googlePay(activity,goodsInfo.getItemId(), goodsInfo.getExtInfo(), myPayCallback);
			}else {
				//不支持其他支付方式
				T.show(activity,activity.getString(R.string.hl_pay_unspport),
					 false);		
			}				
		}
	}
	//第三方支付
	@Override
	public void thirdPartyPay(Activity activity, GoodsInfo goodsInfo,
			String payChannel, ServerPayType payType, PayCallback payCallback) {
		// There is no init or login check here, and no on-demand loading. Nothing happens if the
		// pay implementation is not loaded yet.
		if(usePay && overseaPay != null) {
			overseaPay.thirdPartyPay(activity,goodsInfo,payChannel,payType,payCallback );
		}
		
	}
	/** 设置角色数据 */
	@Override
	public void setUserExtData(Activity activity, Map<String, String> userExtData){
		LogUtil.print("setUserExtData: ");
		if(!initSuccess || instance == null) {
			// Unlike most gated methods, this one also shows a toast to the player.
			Toast.makeText(activity,R.string.hl_error_init, Toast.LENGTH_LONG).show();
			LogUtil.print("setUserExtData: 必须先进行初始化");
			return;
		}
        //断言 userExtData
		if(!checkUserExtData(activity,userExtData)) {
			return;
		}
		setUserExtData(userExtData);		
		ZONE_ID = userExtData.get("ZONE_ID");
		SERVER_ID = userExtData.get("SERVER_ID");
		ROLE_ID = userExtData.get("ROLE_ID");
		
		Map<String,String> printMap = new LinkedHashMap<String, String>();
		printMap.putAll(userExtData);
		Util.showParams2Check(activity, printMap);
	
		if(userExtReporter != null){
			// A sorted copy is made, so removing ACTION to use it as the event name leaves the
			// caller's map untouched. The remaining keys reach observers in key order.
			TreeMap<String, String>  map = new TreeMap<>(userExtData);
			String action = map.remove("ACTION");
			userExtReporter.report(action, map);
		}
		
		/*上报动态标签*/
		String action = userExtData.get("ACTION");
		// ACTION is present: checkUserExtData refused the data without it.
		if(action.equals("2")){//角色创建
			String vip = "VIP等级:"+(TextUtils.isEmpty(userExtData.get("VIP")) ? "0" : userExtData.get("VIP")); 
			String[] strings = {"创建角色:是",vip};
			updateTags(activity,strings);
			
			// 使用AiHelper 客服系统
			if(BelrevexChannelInfo.getInstance().isUseAiHelp()){
				// This return ends the whole method. Nothing else follows in this branch.
				if(AIHelperReflectUtil.getInstance() == null) {
					return;
				}
				// USERID is written into the caller's map, which is also the stored userExtData.
				// If the login info lookup throws, it falls back to "0".
				try{
					String userid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid()+"";
					userExtData.put("USERID", userid);
				}catch(Exception e) {
					LogUtil.e("setUserData 获取UserId失败");
					userExtData.put("USERID", "0");
				}
				
				AIHelperReflectUtil.getInstance().updateUserInfo(userExtData,false);
			}
		}
		
	}  
	/**
	 * Refuses only a null map or one without an ACTION key, showing a toast in both cases. For
	 * every other map it fills defaults rather than rejecting, then copies CUSTOM_KEY to a
	 * lowercase custom_key entry.
	 */
	private boolean checkUserExtData(Context context, Map<String, String> userExtData) {
		if (null == userExtData) {
			Toast.makeText(context, R.string.hl_error_init,
					Toast.LENGTH_LONG).show();
			LogUtil.print("userExtData不能为空");
			return false;
		}
		//如果ACTION数据传空上报出错
		if(!userExtData.containsKey("ACTION")){
			Toast.makeText(context, R.string.hl_actiontype_null,
					Toast.LENGTH_LONG).show();
			LogUtil.print("数据报送ActionType不能为空");
			return false;
		}
		
		// Choose-role and choose-server reports only need SERVER_ID to be non-empty. All other
		// actions get the full set of field checks.
		if(userExtData.get("ACTION").equals(ActionType.CHOOSE_ROLE.getType()) || userExtData.get("ACTION").equals(ActionType.CHOOSE_SERVER.getType())){
			checkActivation(userExtData);
		}else{
			checkBiData(userExtData);
		}
		
		if(userExtData.containsKey("CUSTOM_KEY")){
			userExtData.put("custom_key", userExtData.get("CUSTOM_KEY"));
		}
		return true;
	}
	//正常数据上报时角色数据验证
	private void checkBiData(Map<String, String> userExtData) {
		checkInteger(userExtData,"ZONE_ID");
		checkString(userExtData,"ZONE_NAME");
		
		checkInteger(userExtData,"SERVER_ID");
		checkString(userExtData,"SERVER_NAME");
		 
		checkString(userExtData,"ROLE_ID");
		checkString(userExtData,"ROLE_NAME");
		
		checkInteger(userExtData,"ROLE_LEVEL");
		checkInteger(userExtData,"VIP");
	}
	//验证为String
	private void checkString(Map<String, String> userExtData,String key) {
		// A missing key reads as null, so this also adds the key with "unknown".
		String value = userExtData.get(key);
		if(value == null || value.equals("")){
			userExtData.put(key, "unknown");
		}
	}
	//验证为Integer
	private void checkInteger(Map<String, String> userExtData,String key) {
		// Integer.valueOf throws for null, non-digits and values outside the int range. Example:
		// "3000000000" and " 12" both become "0".
		try {
			Integer.valueOf(userExtData.get(key));
		} catch (Exception e) {
			userExtData.put(key, "0");
		}
	}
	// 角色激活数据校验
	private void checkActivation(Map<String, String> userExtData) {
		// Uses the string check, so a non-numeric SERVER_ID is kept for these actions.
		checkString(userExtData,"SERVER_ID");
	}

	@Override
	public void onPause(Context context) {
		LogUtil.print("onPause: ");
		if(!initSuccess || instance == null) {
			LogUtil.print("onPause: 必须先进行初始化");
		    return;
		}
		if(useLogin && overseaLogin != null) {
			overseaLogin.onPause(context);
		}
	}
	/**
	 * 应用退场到后台后onResume() 回调
	 */
	@Override
	public void onResume(Context context) {
		LogUtil.print("onResume: ");
		if(!initSuccess || instance == null) {
			LogUtil.print("onResume: 必须先进行初始化");
		    return;
		}
		if(useLogin && overseaLogin != null) {
			overseaLogin.onResume(context);
		}
		// Resume is forwarded to both implementations, while pause and configuration changes go
		// only to login.
		if(usePay && overseaPay != null){
		 overseaPay.onResume(context);
	    }
	}
	/**
	 * 当横竖屏切换时回调
	 * 
	 */
	@Override
	public void onConfigurationChanged(Context context, Configuration newConfig){
		LogUtil.print("onConfigurationChanged: ");
		if(!initSuccess || instance == null) {
			LogUtil.print("onConfigurationChanged: 必须先进行初始化");
		    return;
		}
		if(useLogin && overseaLogin != null) {
			overseaLogin.onConfigurationChanged(context, newConfig);
		}
	}
	/**
	 * 游戏退出时回调
	 * @param context
	 */
	
	@Override
	public void onDestroy(Context context) {
		LogUtil.print("onDestroy: ");
		if(!initSuccess || instance == null) {
			LogUtil.print("onDestroy: 必须先进行初始化");
		    return;
		}
		if(useLogin && overseaLogin != null) {
			overseaLogin.onDestroy(context);
		}
		if(usePay && overseaPay != null) {
			overseaPay.onDestroy(context);
		}
		// Clearing instance closes every gate and makes the next init build a new HLSdk.
		// initSuccess stays true, and the static login and pay objects are kept, so they are not
		// reloaded.
		mGameActivity = null;
		instance = null;
		
		//关闭定时上传信息(非全球版本)
		if (!isGlobal) {
			BIPollingHandler.stop();
		}
	}
	
	/**
	 * 分享之后需要调用activityResult() 方法
	 */
	@Override
	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
		// There is no init check. The result is forwarded to the pay implementation and then
		// always to the Facebook helper.
		LogUtil.print("onActivityResult requestCode:"+requestCode+",resultCode:"+resultCode);
		if(usePay && overseaPay != null) {
			overseaPay.onActivityResult(activity,requestCode, resultCode, data);
		}
		//facebook 
		FacebookHelper.getInstance(activity).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 查询商品信息
	 */
	@Override
	public void productInfo(Activity activity, List<String> itemIds, final ProductCallback productCallback) {
		//打印参数
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.put("interface", "productInfo");
		Util.showParams2Check(activity, printMap);
		
		// The game's callback is invoked first. The first product's local price then becomes the
		// currency header for later requests. productCallback must be non-null. If no pay
		// implementation is loaded, neither callback runs.
		ProductCallback callback = new ProductCallback() {
			@Override
			public void onProductInfo(List<PayProduct> products) {
				productCallback.onProductInfo(products);
				//以第一个商品的本地价格信息设置货币请求头
				if(products != null && !products.isEmpty()) {
					String currency = products.get(0).getPriceLocal();
					AccessHttpService.putCurrencyHeader(currency);
				}
			}
			
			@Override
			public void onFail(String msg) {
				productCallback.onFail(msg);
			}
		};
		if(usePay && overseaPay != null) {
			overseaPay.productInfo(activity, itemIds, callback);
		}
	}
	
	public Activity getGameActivity(){
		return mGameActivity;
	}
	
	/**
	 * 发送BI数据
	 */
	@Override
	public void sendBIData(Context context, String metric, String jsonString, final SendBICallback callback) {
		LogUtil.print("sendBIData: metric="+metric+",jsonString="+jsonString);
		// The date uses only the current time formatted as yyyy-MM-dd. snid is a fixed value.
		String ds = Util.dateFormat(System.currentTimeMillis()+"", "yyyy-MM-dd");
		Map<String, String> params = new HashMap<String, String>();
		params.put("snid", "300");
		//优先取 meta-data 中的 gameid，其次取渠道配置，最后取产品ID
		String biGameId = Util.getAppStringMetaData(context, "gameid");
		// A meta-data gameid of "0" counts as missing. Example: "0" is replaced by the channel's
		// BI game id, and if that is empty, by the product id.
		if(TextUtils.isEmpty(biGameId) || biGameId.equals("0")) {
			biGameId = BelrevexChannelInfo.getInstance().getBiGameId();
			if(TextUtils.isEmpty(biGameId)) {
				biGameId = BuildPackageInfo.getInstance().getProductId()+"";
			}
		}
		LogUtil.print("biGameId="+biGameId);
		params.put("gameid", biGameId);
		// Sends SERVER_ID, or ZONE_ID if it is empty. With both empty, clientid is left out.
		if(!TextUtils.isEmpty(SERVER_ID)) {
			params.put("clientid", SERVER_ID);
		}else if(!TextUtils.isEmpty(ZONE_ID)) {
			params.put("clientid", ZONE_ID);
		}
		params.put("ds", ds);
		params.put("metric", metric);
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
			// Any exception in this block aborts the send with the toast. Before login the user has
			// no uid, and no userid is sent.
			Long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
			// With no uid, userid is "", and the empty check below leaves it out.
			String userid = uid == null ? "" : uid+"";
			if(!TextUtils.isEmpty(userid)) {
				jsonObject.put("userid", userid);
			}
			if(!TextUtils.isEmpty(ROLE_ID)) {
				jsonObject.put("roleid", ROLE_ID);
			}
			String extra = "";
			// Example: extra "lv:3" becomes "lv:3,idfv:null,source:android". A missing or
			// JSON-null extra becomes just the suffix.
			if(!jsonObject.isNull("extra")) {
				extra = jsonObject.getString("extra")+",idfv:null,source:android";
			}else {
				extra = "idfv:null,source:android";
			}
			jsonObject.put("extra", extra);
			jsonObject.put("udid", Settings.Secure.getString(context.getContentResolver(), "android_id"));
			LogUtil.print("all data sendBIData: metric="+metric+",jsonString="+jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			T.show(context, "jsonString 不能为空, errorMsg:"+e.getMessage(), true);
			return;
		}
		// The server receives the enriched JSON, not the caller's original string.
		params.put("jsonString", jsonObject.toString());
		
		//打印参数
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		printMap.putAll(params);
		Util.showParams2Check(context, printMap);
		
		BelrevexHttpMethods.getInstance().sendBIData(context, params, new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// onResponse also runs for non-2xx replies. Those usually have no body, so the
				// callback gets "Unknown error" and not the status. The callback must be non-null.
				try {
					LogUtil.print(response.toString());
					String bodyString = "Unknown error";
					if(response.body() != null) {
						bodyString = response.body().string();
					}
					LogUtil.print("response.bodyString="+bodyString);
					callback.onSendBIResult(bodyString);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onSendBIResult(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				t.printStackTrace();
				callback.onSendBIResult(t.getMessage());
			}
		});
	}
	
	/**
	 * 查询是否支持第三方短代或点卡支付
	 */
	@Override
	public void supportThirdPayShorttermOrCashcard(Context context, final ThirdPayCallback callback) {
		BelrevexHttpMethods.getInstance().isSupportThirdPay(context, new ObserverOnNextAndErrorListener<Boolean>() {
			
			@Override
			public void onNext(Boolean result) {
				// The Boolean is passed through as received. Any request error is reported as
				// false.
				callback.result(result);
			}
			
			@Override
			public void onError(BelrevexException e) {
				callback.result(false);
			}
		});
	}
	
	/**
	 * 按事件类型上报到 Adjust 或 Facebook
	 */
	@Override
	@Deprecated
	public void reportData(EventReportType eventReportType, TreeMap<String, String> params) {
		//打印参数
		Map<String, String> printMap = new LinkedHashMap<String, String>();
		// The label only feeds the parameter display. Unlisted types get no label.
		if(eventReportType == EventReportType.ADJUST_REPORT_ENTERSERVER) {
			printMap.put("事件", "adjust进服");
		}else if(eventReportType == EventReportType.ADJUST_REPORT_CURRENTLEVEL) {
			printMap.put("事件", "adjust等级");
		}else if(eventReportType == EventReportType.ADJUST_REPORT_BEGINNERGUIDE) {
			printMap.put("事件", "adjust新手引导");
		}else if(eventReportType == EventReportType.ADJUST_REPORT_TOPURCHASE) {
			printMap.put("事件", "adjust点击支付");
		}
		printMap.put("EventReportType", eventReportType.getValue());
		if(params != null) {
			printMap.putAll(params);
		}
		Util.showParams2Check(mGameActivity, printMap);
		
		try {
			// Without third info there is no token table, so nothing is reported.
			if(BuildPackageInfo.getInstance() == null || BuildPackageInfo.getInstance().getThird_info() == null) {
				return;
			}
			//事件 token 的 key 为 类型值 加上各个非空参数值，以 "_" 连接
			StringBuilder reportTypeKeyBuilder = new StringBuilder(eventReportType.getValue());
			if(params != null && !params.isEmpty()) {
				for(Map.Entry<String, String> entry : params.entrySet()) {
					if(!TextUtils.isEmpty(entry.getValue())) {
						reportTypeKeyBuilder.append("_"+entry.getValue());
					}
				}
			}
			String eventToken = BuildPackageInfo.getInstance().getThird_info().get(reportTypeKeyBuilder.toString());
			
			// Device id, ad id and uid are added to the caller's map, or to a new one when params
			// is null. If no user is logged in, the uid lookup throws and the outer catch drops
			// the event.
			if(eventReportType.isAdjust()) {
				if(params == null) {
					params = new TreeMap<String, String>();
				}
				String bi_device_id = null;
				String uid = null;
				if(OpenUDID_manager.isInitialized()) {
					bi_device_id = OpenUDID_manager.getOpenUDID();
				}
				if(BelrevexChannelInfo.getInstance() != null) {
					uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid()+"";
				}
				params.put("bi_device_id", bi_device_id);
				params.put("bi_gps_adid", googleADID);
				params.put("uid", uid);
			}
			
			// Adjust is skipped when its wrapper is absent. Facebook is always attempted, and
			// failures end in the catch.
			if(eventReportType.isAdjust()) {
				if(AdjustReflectUtil.getInstance() != null) {
					AdjustReflectUtil.getInstance().Adjust_trackEvent(eventToken, params);
				}
			}else if(eventReportType.isFacebook()) {
				FacebookReflectUtil.getInstance().logEvent(eventToken, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void FacebookShareLink(FaceBookShare share, FacebookShareCallback callback) {
		FacebookHelper.getInstance(mGameActivity).shareLink(share, callback);
	}
	
	@Override
	public void FacebookShareImage(FaceBookShare share, FacebookShareCallback callback) {
		FacebookHelper.getInstance(mGameActivity).shareImage(share, callback);
	}
	
	@Override
	public void FacebookShareVideo(FaceBookShare share, FacebookShareCallback callback) {
		FacebookHelper.getInstance(mGameActivity).shareVideo(share, callback);
	}
	
	@Override
	public void reportData(String eventName, TreeMap<String, String> params) {
		// Events go to the Adjust and Facebook observers attached in the constructor. There is no
		// init check.
		eventReporter.report(eventName, params);
	}
	
	@Override
	public void onNewIntent(Activity activity, Intent intent) {	
		// Replacing the activity's intent makes later getIntent calls return the newest one.
		activity.setIntent(intent);
	}
	
	/**
	 * Returns the stored role map, or null before the first accepted setUserExtData.
	 */
	public static Map<String, String> getUserExtData() {
		return userExtData;
	}

	private void setUserExtData(Map<String, String> userExtData) {
		this.userExtData = userExtData;
	}
	
	/**
	 * Created in the constructor and fed by reportData(String, TreeMap).
	 */
	private EventReporter eventReporter;

	
	private   void reportSDKEvent(final Context context,String type) {
		LogUtil.print("reportSDKEvent: ");
		if(!initSuccess || instance == null) {
		    Toast.makeText(context, R.string.hl_error_init, Toast.LENGTH_LONG).show();
		    LogUtil.print("reportSDKEvent: 必须先进行初始化");
		    return;
		}
		
		try {
			// If the role map is null, the lookup throws and the id becomes "0". If the map simply
			// lacks the key, get returns null and null is stored.
			ZONE_ID =  userExtData.get("ZONE_ID");
		} catch (Exception e) {
			ZONE_ID = "0";
		}
		try {
			SERVER_ID =  userExtData.get("SERVER_ID");
		} catch (Exception e) {
			SERVER_ID =  "0";
		}
		//打印
		Map<String,String> printMap = new LinkedHashMap<String, String>();
		printMap.put("ACTION", type);
		printMap.put("ZONE_ID", ZONE_ID);
		printMap.put("SERVER_ID", SERVER_ID);
		Util.showParams2Check(context, printMap);
		
		// type must be a numeric string for Integer.valueOf. The server reply is only logged.
		BelrevexHttpMethods.getInstance().sendActivation(context, Integer.valueOf( type).intValue(), ZONE_ID, SERVER_ID,new ObserverOnNextAndErrorListener<String>() {

			@Override
			public void onNext(String s) {
				LogUtil.print("reportSDKEvent complete.");
			}

			@Override
			public void onError(BelrevexException e) {
				LogUtil.print("reportSDKEvent onError.");
				e.printStackTrace();
				}
			}); 
	}

	//设置 选中的语言，这次用 Shre  简单的  保存 belrevexSPInfo --> hl_language
	public static void setLanguage(Activity activity){
		
	//此ACTIVITY为目的Activity
	SharedPreferences preferences = activity.getSharedPreferences("belrevexSPInfo", Context.MODE_PRIVATE);
	// Reads the code saved under hl_language. An empty value leaves the locale unchanged.
	String language = preferences.getString("hl_language", "");
	  
		LogUtil.print("setLanguage="+language);
		Resources res = activity.getResources(); 
        // 应用用户选择语言
	      DisplayMetrics dm = res.getDisplayMetrics(); 
	        android.content.res.Configuration conf = res.getConfiguration();
	        if(!TextUtils.isEmpty(language)){
	        	// Example: "zh-tw" gives country "tw" and Locale("zh","tw"). "zh" alone has no
	        	// dash, so substring(0) gives country "zh". Any other code, such as "de", becomes
	        	// a language-only locale.
	        	if(language.contains("zh")){
	            	String country = language.substring(language.indexOf("-")+1);
	            	conf.locale = new Locale("zh",country);
	    	        res.updateConfiguration(conf, dm);
	            }else{
	    	        conf.locale = new Locale(language);
	    	        res.updateConfiguration(conf, dm);
	            }
	        }
	}
	//设置语言时弹出的对话框
	public static void showRestartDiog(final Activity activity){
		 // OK relaunches the app's launch activity in a cleared task and then kills this process.
		 // The fresh start runs init and setLanguage again. Close only dismisses.
		 AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
		 builder.setTitle(R.string.hl_dialog_restart_title);
		 builder.setMessage(R.string.hl_dialog_restart_content);
		 builder.setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//重启===
                  android.content.Intent intent = activity
                          .getPackageManager()
                          .getLaunchIntentForPackage(
                                  activity.getPackageName());
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  activity.startActivity(intent);
                  android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		 builder.setNegativeButton(R.string.hl_dialog_exit_close, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
		});
		  AlertDialog dialog = builder.create();
		   dialog.show();
	}
	
	public  boolean isGlobal(){
		return isGlobal;
	}
	
	public static boolean isPhone(Activity activity) {
        return false;
    }


	/**
	 * 启动览专用打点方法
	 * action classField phylum
	 * */
	public static void reportGlobalEvent(Context context,String action,String classField,String phylum){

		// The three values are passed to a static setUserExtData(Context, Map) on the named class
		// by reflection. Any Throwable, including a missing class, is only logged.
		Map<String, String> map = new HashMap<>();
		map.put("ACTION",action);
		map.put("CLASSFIELD",classField);
		map.put("PHYLUM",phylum);
		try {
			Class<?> clazz = Class.forName("com.belrevex.open.fastaccess.channel.FastSdk");
			Method method = clazz.getMethod("setUserExtData",new Class[]{Context.class,Map.class});
			method.invoke(null,new Object[]{context,map});
		} catch (Throwable e) {
			LogUtil.e("全球版自定义打点报送失败",e);
		}
	}
	
	
	/*============================推送（已废弃）-------------*/
	@Deprecated
   public static void onPushCallback(Activity activity,PushCallback pushCallback) {
	   // Kept for callers but inert: each push method in this block only logs, and getXGToken
	   // returns "".
	   LogUtil.print("onPushCallback");
   }
   @Deprecated
	public static String getXGToken(Activity activity){
		LogUtil.print("getXGToken");
		return "";
	 }
   @Deprecated
	public static void uploadXGLog(Activity activity){
		LogUtil.print("uploadXGLog");
	}
   @Deprecated
	public static void updateTags(Activity activity, String[] strings){
		LogUtil.print("updateTags");
	}
   @Deprecated
	public static void queryTags(Activity activity, PushTagsCallback result){
		LogUtil.print("queryTags");
	}
   
   @Deprecated
	public static void removeTags(Activity activity, String[] strings){
		LogUtil.print("clearTags");
	}
   @Deprecated
	public static void clearTags(Activity activity){
		LogUtil.print("clearTags");
	}
   @Deprecated
	public static void cancelAllNotifaction(Activity activity){
		LogUtil.print("cancelAllNotifaction");
	}
	   
	/*============================推送结束-------------*/
   
   /*============================AiHelper cmr客服--------开始-----*/
	public static void setAiHelpCRMUserInfo(Activity activity,Map<String, String> userExtData,Boolean importCrmUserInfo){
		// 使用AiHelper 客服系统
		if(BelrevexChannelInfo.getInstance().isUseAiHelp()){
			// Mirrors the role-creation branch of setUserExtData, but the caller chooses
			// importCrmUserInfo. USERID is written into the caller's map, with "0" when no user id
			// can be read.
			if(AIHelperReflectUtil.getInstance() == null) {
				return;
			}
			try{
                String userid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid()+"";
				userExtData.put("USERID", userid);
			}catch(Exception e) {
				LogUtil.e("setUserData 获取UserId失败");
				userExtData.put("USERID", "0");
			}
			AIHelperReflectUtil.getInstance().updateUserInfo(userExtData,importCrmUserInfo);
		}
	 }
/*============================AiHelper cmr客服--------------------------结束----*/
}
