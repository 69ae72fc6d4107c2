/*
 * Starts purchases for the host game along three paths. Google purchases and product queries are
 * passed to a GooglePayImp delegate. pay() fills the shared OrderInfo singleton and opens
 * PayActivity, handing it the callback through a static field. thirdPartyPay() fills the same
 * OrderInfo, registers the order with the server, and then, based on the channel and the returned
 * purchase URL, opens an external view intent, a helper loaded by reflection, or an in-app web
 * view. The lifecycle methods reach the same delegate, which onDestroy drops.
 */
package com.belrevex.overseas.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.PayActivity;
import com.belrevex.overseas.sdk.activity.WebViewPurchaseActitivy;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.googlepay.GooglePayImp;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class OverseaPayImp implements OverseaPay {

    /**
     * Request code for the external purchase intent, so that its result can be told apart from
     * WebViewPurchaseActitivy.request_purchase_code in the host's onActivityResult.
     */
    private static final int CATAPPULT_REQUEST_CODE = 191919;

    /**
     * Created on the first getInstance call. Later calls return this instance and ignore their
     * arguments.
     */
    private static OverseaPayImp imp = null;
    /**
     * Set to null by onDestroy, which is why the methods that use it check for null first.
     */
    private GooglePayImp googlePay;
    private LoginCallback loginCallback;
    private final IHLSdk sdk;
    /**
     * The activity from the first getInstance call. onResume uses it rather than the Context
     * passed in.
     */
    private final Activity activity;

    private OverseaPayImp(Activity activity, IHLSdk sdk) {
        this.sdk = sdk;
        this.activity = activity;
        this.googlePay = new GooglePayImp(activity);
    }

    public static OverseaPayImp getInstance(Activity activity, IHLSdk sdk) {
        if (imp == null) {
            imp = new OverseaPayImp(activity, sdk);
        }
        return imp;
    }

    @Override
    public void init(IHLSdk sdk, final Activity activity, LoginCallback loginCallback) {
        // Only the callback is kept. The sdk and activity arguments do not replace the values from
        // the constructor.
        this.loginCallback = loginCallback;
    }

    @Override
    public void googlePay(Activity activity, String goodsId, String openId, PayCallback payCallback) {
        googlePay.process(activity, goodsId, openId, payCallback);
    }

    @Override
    public void pay(Activity activity, GoodsInfo goodsInfo, boolean type, PayCallback payCallback) {
        // An Intent cannot carry a callback object, so PayActivity reads it from this static
        // field. It must be set before startActivity.
        PayActivity.payCallback = payCallback;
        Intent payIntent = new Intent(activity, PayActivity.class);
        Bundle extras = new Bundle();
        // Lets PayActivity match the caller's orientation.
        extras.putBoolean("landscape", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Shared order state. Each call overwrites these fields, except the callback URL, which
        // keeps its earlier value when the new one is empty.
        OrderInfo orderInfo = OrderInfo.getInstance();

        if (!TextUtils.isEmpty(goodsInfo.getCallbackUrl())) {
            orderInfo.setCallbackUrl(goodsInfo.getCallbackUrl());
        }

        // The order id starts out as extInfo. thirdPartyPay later replaces it with the id from the
        // server.
        orderInfo.setOrderId(goodsInfo.getExtInfo());
        orderInfo.setItemId(goodsInfo.getItemId());
        orderInfo.setItemName(goodsInfo.getItemName());
        orderInfo.setItemAmount(goodsInfo.getItemAmount());
        orderInfo.setCurrencyCode(goodsInfo.getCurrencyCode());
        orderInfo.setExtInfo(goodsInfo.getExtInfo());

        // The flag is stored as a String and parsed, so "1" becomes 1. A missing key or a
        // non-numeric value makes Integer.valueOf throw NumberFormatException before any activity
        // starts.
        String sandbox = (String) BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox");
        orderInfo.setSanbox(Integer.valueOf(sandbox));
        orderInfo.setChannelId(BuildPackageInfo.getInstance().getChannelId());
        // An empty or null zone from the goods falls back to the SDK-wide value. For example, ""
        // gives HLSdk.getZoneId(). The server id on the next line works the same way.
        orderInfo.setZoneId(TextUtils.isEmpty(goodsInfo.getZoneId()) ? HLSdk.getZoneId() : goodsInfo.getZoneId());
        orderInfo.setServerId(TextUtils.isEmpty(goodsInfo.getServerId()) ? HLSdk.getServerId() : goodsInfo.getServerId());
        orderInfo.setPayType(goodsInfo.getPayType());
        // Only "wallet" and "cashcard" add a payActivityModel extra. Any other type leaves it
        // unset. A null pay type makes the String switch throw NullPointerException.
        switch (orderInfo.getPayType()) {
            case "wallet": //钱包支付
                extras.putString("payActivityModel", PayActivity.PAYACTIVITY_MODEL_WALLET);
                break;
            case "cashcard"://点卡充值
                extras.putString("payActivityModel", PayActivity.PAYACTIVITY_MODEL_CASHCARD);
                break;
            default:
                break;
        }

        payIntent.putExtras(extras);
        activity.startActivity(payIntent);

    }

    @Override
    public void thirdPartyPay(final Activity activity, final GoodsInfo goodsInfo, final String payChannel, final ServerPayType payType, final PayCallback payCallback) {
        OrderInfo orderInfo = OrderInfo.getInstance();

        if (!TextUtils.isEmpty(goodsInfo.getCallbackUrl())) {
            orderInfo.setCallbackUrl(goodsInfo.getCallbackUrl());
        }

        orderInfo.setOrderId(goodsInfo.getExtInfo());
        orderInfo.setItemId(goodsInfo.getItemId());
        orderInfo.setItemName(goodsInfo.getItemName());
        orderInfo.setItemAmount(goodsInfo.getItemAmount());
        orderInfo.setCurrencyCode(goodsInfo.getCurrencyCode());
        orderInfo.setExtInfo(goodsInfo.getExtInfo());

        String sandbox = (String) BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox");
        orderInfo.setSanbox(Integer.valueOf(sandbox));
        orderInfo.setChannelId(BuildPackageInfo.getInstance().getChannelId());
        orderInfo.setZoneId(TextUtils.isEmpty(goodsInfo.getZoneId()) ? HLSdk.getZoneId() : goodsInfo.getZoneId());
        orderInfo.setServerId(TextUtils.isEmpty(goodsInfo.getServerId()) ? HLSdk.getServerId() : goodsInfo.getServerId());
        // Channel and server pay type are extra fields that pay() does not set. The dispatch in
        // onNext depends on the channel.
        orderInfo.setChannel(payChannel);
        orderInfo.setPayType(payType.getType());

        if (!TextUtils.isEmpty(goodsInfo.getCallbackUrl())) {
            orderInfo.setCallbackUrl(goodsInfo.getCallbackUrl());
        }

        // Registration is asynchronous. Everything after it, including the callback, runs in
        // onNext or onError.
        BelrevexHttpMethods.getInstance().payOrderRegist(activity, orderInfo, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> response) {
                // A response without an orderId is passed to onError, so the caller receives
                // "Order regist fail." rather than the message built here.
                String orderId = response.get("orderId");
                if (TextUtils.isEmpty(orderId)) {
                    onError(new BelrevexException(-1, new RuntimeException("order invalidation , Please Try Again")));
                    return;
                }
                if (response != null && response.containsKey("purchaseUrl")) {
                    String purchaseUrl = response.get("purchaseUrl");
                    // For this channel the purchase URL is opened as a view intent. It is pinned
                    // to the wallet package when that package is installed, and left to any
                    // handler otherwise. Failures are only logged and the callback is not called.
                    // The early return also skips the order-id update and logging below.
                    if (payChannel.equals("catappult")) {
                        try {
                            Intent appCoinsIntent = new Intent(Intent.ACTION_VIEW);
                            appCoinsIntent.setData(Uri.parse(purchaseUrl));
                            if (isWalletInstalled(activity.getApplicationContext())) {
                                appCoinsIntent.setPackage("com.appcoins.wallet");
                            }
                            activity.startActivityForResult(appCoinsIntent, CATAPPULT_REQUEST_CODE);
                        } catch (Exception e) {
                            Log.e("access", "catappult pay exception:" + e.getMessage());
                        }
                        return;
                    } else if (payChannel.equals("paypal")) {
                        // The reflective checkout is only tried on API 23 and higher. Older
                        // devices fail right away.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            long amount = orderInfo.getItemAmount();
                            String itemName = orderInfo.getItemName();
                            try {
                                // The PayPal helper is loaded by name, so a missing class or
                                // method falls into the catch and is reported as a failure. The
                                // amount parameter is a primitive long.
                                Class<?> payPalUtilsClass = Class.forName("com.belrevex.overseas.sdk.activity.PayPalUtils");
                                // Needs a public no-argument constructor on the helper. Otherwise
                                // it falls into the same catch.
                                Object payPalUtils = payPalUtilsClass.newInstance();
                                Method method = payPalUtilsClass.getMethod("startCheckout", new Class<?>[]{String.class, String.class, long.class, String.class, PayCallback.class});
                                // The boxed amount is unboxed to match the long parameter. The
                                // helper receives the callback and reports the checkout result
                                // itself.
                                method.invoke(payPalUtils, payChannel, orderId, amount, itemName, payCallback);
                            } catch (Exception e) {
                                LogUtil.e("exception:" + e.getMessage());
                                payCallback.onFail("Checkout Paypal SDK No Exit!");
                            }
                        } else {
                            payCallback.onFail("Checkout Paypal SDK only available for API 23+");
                        }
                    } else {
                        // Every other channel loads the purchase URL in the in-app web view. The
                        // result comes back under that activity's request code.
                        Intent webViewIntent = new Intent(activity, WebViewPurchaseActitivy.class);
                        webViewIntent.putExtra("purchaseUrl", purchaseUrl);
                        activity.startActivityForResult(webViewIntent, WebViewPurchaseActitivy.request_purchase_code);
                    }
                } else {
                    // With no callback there is nobody to notify, so the missing URL is only
                    // logged.
                    if (null == payCallback) {
                        Log.i("BelrevexPAY", "支付回调接口为空，请检查回调");
                        return;
                    }
                    payCallback.onFail("No purchase url");
                }
                // Reached for the paypal, web view and no-URL paths. It replaces the extInfo-based
                // id with the server's order id.
                OrderInfo.getInstance().setOrderId(orderId);
                Util.logMap(response);
            }

            @Override
            public void onError(BelrevexException e) {
                // Also reached from onNext when orderId is empty.
                Log.i("payOrderRegist", "BelrevexException == " + e.toString());
                if (null == payCallback) {
                    Log.i("BelrevexPAY", "支付回调接口为空，请检查回调");
                    return;
                }
                payCallback.onFail("Order regist fail.");
            }
        });
    }

    /**
     * get item info
     */
    @Override
    public void productInfo(Activity activity, List<String> itemIds, ProductCallback productCallback) {
        // After onDestroy this does nothing, and productCallback is never called.
        if (googlePay != null) {
            googlePay.getProductInfo(activity, itemIds, productCallback);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only logs. No result is forwarded to the delegate.
        if (googlePay != null) {
            LogUtil.print("googlePay != null");
        }
    }

    @Override
    public void onResume(Context context) {
        if (googlePay != null) {
            LogUtil.print("googlePay != null");
            // Queries purchases again on every resume, using the activity stored at construction.
            googlePay.queryPurchases(activity);
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Only the delegate is cleared. The singleton stays, so a later getInstance returns an
        // instance with no Google delegate.
        if (googlePay != null) {
            googlePay = null;
        }
    }

    /**
     * Builds a view intent for the URL and pins it to a preferred handler. A match on
     * "cm.aptoide.pt" is set and ends the loop. A match on the wallet package is set but the loop
     * goes on, so a later "cm.aptoide.pt" entry overrides it. With neither, the intent stays open
     * to any handler.
     */
    private Intent buildTargetIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo app : appsList) {
            if (app.activityInfo.packageName.equals("cm.aptoide.pt")) {
                intent.setPackage(app.activityInfo.packageName);
                break;
            }
            if (app.activityInfo.packageName.equals("com.appcoins.wallet")) {
                intent.setPackage(app.activityInfo.packageName);
            }
        }
        return intent;
    }

    /**
     * First checks that some activity resolves a bare ACTION_VIEW intent, then looks up the wallet
     * package. NameNotFoundException means it is not installed and gives false.
     */
    private Boolean isWalletInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        ResolveInfo resolvedInfo = viewIntent.resolveActivity(packageManager) == null ? null : new ResolveInfo();
        if (resolvedInfo == null) {
            return false;
        }
        try {
            packageManager.getPackageInfo("com.appcoins.wallet", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
