/*
 * Runs Google Play in-app purchases of consumable items and confirms each one with the SDK's own
 * server. A purchase starts in process, which registers an order with the server, keeps its order
 * id in mCallbackInfo and then opens the billing flow. The result comes back to
 * onPurchasesUpdated, which passes each purchase to handlePurchase to consume it and send its JSON
 * and signature to googleSurePay. Each purchase being confirmed is also written to an order file,
 * and tryFixFailedOrder resends those entries on the next process call. The client, connection
 * flag, cached SkuDetails, callback and order id are static, so every instance shares them.
 */
package com.belrevex.overseas.sdk.module.googlepay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Registered as the BillingClient's purchase listener, so purchase results reach this class
 * through onPurchasesUpdated.
 */
public class GooglePayImp implements PurchasesUpdatedListener {

    /**
     * Built once by getClient and shared by every instance; the listener is the instance that
     * built it.
     */
    private static BillingClient billingClient;
    /**
     * SkuDetails by product id, filled by getProductInfo; process can only buy items that are
     * already in this cache.
     */
    private static final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private Activity activity;
    private static PayCallback payCallback;
    private String itemId;
    /**
     * Set true only once a connection attempt reports OK, and set false after the last retry
     * fails; callers check it before using the client.
     */
    private static boolean canPay = false;
    /**
     * Server order id for the purchase in progress, set in process after the order is registered
     * and sent with the purchase to googleSurePay.
     */
    private static String mCallbackInfo;

    private String orderFilePath;
    /**
     * Entries still to be confirmed with the server, each made of the order id, the purchase JSON
     * and the signature joined by "||".
     */
    private Vector<String> failedOrder;

    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult, @Nullable
            List<Purchase> purchases) {
        // A null purchase list with OK falls through to the last branch and is reported as an
        // error code.
        if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(activity,purchase);
            }
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            if (payCallback != null) {
                payCallback.onFail("USER_CANCELED");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // The item is owned but was never consumed, so the owned purchases are fetched and run
            // through handlePurchase again.
            queryPurchases(activity);
        } else {
            if (payCallback != null) {
                payCallback.onFail("pay err code:" + billingResult.getResponseCode());
            }
        }
    }

    public GooglePayImp(Activity activity) {
        // The order file sits in the app's external files directory, and its name includes the
        // package name.
        orderFilePath = activity.getExternalFilesDir("").getAbsolutePath()+"/" + "order_file_" + activity.getApplicationContext().getPackageName()+".dll";
        failedOrder = OrderManager.readFailedOrderArgs(orderFilePath);
        this.activity = activity;
        // Starts connecting early, with up to five retries, so the client may be ready by the time
        // process runs.
        getClient(activity, 5);
    }


    /**
     * Connection is asynchronous, so the returned client may not be connected yet; callers must
     * check canPay as well. Each failed setup or disconnect calls getClient again with count minus
     * one, so a count of 3 allows three more attempts before canPay is set false. Returns null
     * only when no client exists and the context is null.
     */
    private BillingClient getClient(final Context activity, final int count) {
        if (billingClient == null) {
            if (activity == null) {
                return null;
            }
            billingClient =
                    BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }

        // Skips reconnecting once a setup has succeeded.
        if (!canPay) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        canPay = true;
                        // The BillingClient is ready. You can query purchases here.
                    } else {
                        // A failed setup goes through the same retry path as a disconnect.
                        this.onBillingServiceDisconnected();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    if(count > 0) {
                        getClient(activity, count - 1);
                    } else {
                        canPay = false;
                    }

                }
            });
        }
        return billingClient;
    }

    /**
     * Needs the item id, context and callback info to be non-empty. The purchase result is
     * reported later through payCallback, not by this method.
     */
    public void process(final Context activity, final String itemId, String callBackInfo, final PayCallback payCallback) {

        // Resends stored unconfirmed purchases before a new one starts.
        tryFixFailedOrder();

        if (TextUtils.isEmpty(itemId) || activity == null || TextUtils.isEmpty(callBackInfo)) {
            if (payCallback != null) payCallback.onFail("empty canPay:" + canPay);
            return;
        }
        this.itemId = itemId;
        // Without a callback nothing can report the result, so the purchase is not started.
        if (payCallback == null) {
            return;
        }
        // Stored statically so onPurchasesUpdated and handlePurchase can report the result after
        // the billing flow returns.
        GooglePayImp.payCallback = payCallback;


        final SkuDetails skuDetails = skuDetailsMap.get(itemId);
        // An uncached item fails at once, but its details are fetched so that a later call for the
        // same item can proceed.
        if (skuDetails == null) {
            payCallback.onFail("SkuDetail is not exist");
            List<String> skulist = new ArrayList<>();
            skulist.add(itemId);
            getProductInfo(activity, skulist, null);
            return;
        }

        OrderInfo orderInfo = OrderInfo.getInstance();
        // Micros divided by 10000 gives hundredths of the currency unit; for example 4990000
        // micros becomes 499.
        orderInfo.setItemAmount(Math.round(skuDetails.getPriceAmountMicros() / 10000L));
        orderInfo.setCurrencyCode(skuDetails.getPriceCurrencyCode());
        LogUtil.print("orderInfo:" + orderInfo.toString());
        // The server must register the order before Google Play is opened, so the order id is
        // known when the purchase is confirmed.
        BelrevexHttpMethods.getInstance().payOrderRegist(activity, orderInfo, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> argMap) {
                String order = argMap.get("orderId");
                LogUtil.print("order == " + order);
                // Keeps the order id under the item id so handlePurchase can find it when
                // mCallbackInfo is null.
                SpUtils.getInstace(activity).save(itemId,order);
                if (TextUtils.isEmpty(order)){
                    onError(new BelrevexException(-1,new RuntimeException("order invalidation , Please Try Again")));
                    return;
                }

                mCallbackInfo = order;

                // 上报打开支付
                if (HLSdk.userExtReporter != null) {
                    TreeMap<String, String> param = new TreeMap<>();
                    param.put("itemId", OrderInfo.getInstance().getItemId());
                    HLSdk.userExtReporter.report("open_purchase", param);
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult billingResult ;
                // Asks for the client again with three retries, because the connection may have
                // dropped since the constructor ran.
                BillingClient billingClient = getClient(activity, 3);
                if (!canPay || billingClient == null) {
                    if (payCallback != null) {
                        payCallback.onFail("BillingClient init fail");
                    }
                    return;
                }
                // Casts the context to Activity, which launchBillingFlow needs; an OK here only
                // means the flow opened.
                billingResult = billingClient.launchBillingFlow((Activity) activity, billingFlowParams);
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    // An owned item is consumed and confirmed through queryPurchases, and the
                    // caller still gets this failure.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                        queryPurchases(activity);
                    }
                    if (payCallback != null) {
                        payCallback.onFail("pay err code:" + responseCode);
                    }
                }

            }

            @Override
            public void onError(BelrevexException e) {
                Log.i("accesss","payOrderRegist BelrevexException == " + e.toString());
                // Code -2 is reported to the caller as "close"; every other error carries the
                // exception text.
                if (e.getCode() == -2){
                    if (payCallback != null) {
                        payCallback.onFail("close");
                    }
                }else {
                    if (payCallback != null) {
                        payCallback.onFail("BelrevexException == " + e.toString());
                    }
                }

            }
        });

    }

    /**
     * Looks up INAPP product details, caches each SkuDetails for process and reports the products
     * on the UI thread. It fails at once when the client is not connected or the list is null or
     * empty.
     */
    public void getProductInfo(final Context activity, final List<String> itemIds, final ProductCallback productCallback) {
        if (!canPay || itemIds == null || itemIds.isEmpty()) {
            if(productCallback!=null)productCallback.onFail("empty canPay:" + canPay);
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(itemIds).setType(BillingClient.SkuType.INAPP);
        BillingClient billingClient = getClient(activity, 3);
        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(
                                BillingResult billingResult,
                                List<SkuDetails> skuDetailsList) {
                            // The Play response may arrive off the main thread, so the cache
                            // update and callback run on the UI thread of the activity stored in
                            // the constructor.
                            GooglePayImp.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        List<PayProduct> products = new ArrayList<>();
                                        // Process the result.
                                        for (SkuDetails skuDetail:skuDetailsList) {
                                            skuDetail.getSku();
                                            skuDetail.getPrice();
                                            PayProduct product = new PayProduct();
                                            product.setItemId(skuDetail.getSku());
                                            skuDetailsMap.put(skuDetail.getSku(), skuDetail);
                                            // Same scale as in process: 990000 micros gives a
                                            // price string of "99".
                                            product.setPrice(String.valueOf(Math.round(skuDetail.getPriceAmountMicros() / 10000L)));
                                            product.setPriceLocal(skuDetail.getPriceCurrencyCode());
                                            product.setPriceTag(skuDetail.getPrice());
                                            products.add(product);
                                        }

                                        if (productCallback != null) {
                                            productCallback.onProductInfo(products);
                                        }
                                    } else {
                                        if (productCallback != null) {
                                            productCallback.onFail("getSkuDetailsResponse code:" + billingResult.getResponseCode());
                                        }

                                    }
                                }
                            });
                        }
                    });
        } else {
            if (productCallback != null) {
                productCallback.onFail("BillingClient init fail");
            }
        }
    }

    /**
     * Only PURCHASED items are consumed and confirmed; a PENDING one is reported as failed, and
     * any other state is left untouched. Consuming comes first, so the item can be bought again
     * even if the server step then fails.
     */
    private void handlePurchase(final Context context,final Purchase purchase) {
        LogUtil.logEvent("handlePurchase:"+purchase.toString());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 消耗型
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();


            BillingClient billingClient = getClient(context, 3);
            // Nothing is consumed without a connected client, and the purchase stays owned until
            // queryPurchases or ITEM_ALREADY_OWNED finds it again.
            if (billingClient != null && canPay) {
                billingClient.consumeAsync(consumeParams,
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                activity.runOnUiThread(() -> {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // A null order id means this purchase was not started by
                                        // process in this run, so the product id is read from the
                                        // purchase JSON and its order id from storage, or
                                        // "unknown" if none was stored.
                                        if(mCallbackInfo == null){
                                            try {
                                                final String json = purchase.getOriginalJson();
                                                JSONObject order = new JSONObject(json);
                                                itemId = order.optString("productId");
                                                mCallbackInfo = SpUtils.getInstace(context).getString(itemId,"unknown");
                                            } catch (Exception e) {
                                                LogUtil.e("order json exception:" + e.getMessage());
                                            }
                                        }

                                        // Writes the entry to the order file before the server
                                        // call, so a confirmation that fails or never finishes can
                                        // be resent by tryFixFailedOrder.
                                        OrderManager.saveFailedOrderArgs(orderFilePath,mCallbackInfo,purchase.getOriginalJson(),purchase.getSignature(),failedOrder);

                                        try {
                                            // JSON and signature are URL-encoded as UTF-8; an
                                            // encoding exception is caught below and only logged.
                                            BelrevexHttpMethods.getInstance().googleSurePay(context, "google", mCallbackInfo, URLEncoder.encode(purchase.getOriginalJson(),"UTF-8"), URLEncoder.encode(purchase.getSignature(),"UTF-8"), new ObserverOnNextAndErrorListener<String>() {
                                                @Override
                                                public void onNext(String result) {
                                                    LogUtil.print("result:" + result);
                                                    if(failedOrder != null) {
                                                        LogUtil.print("remove order. orderInfo:" + mCallbackInfo +"||"+ purchase.getOriginalJson() + "||" + purchase.getSignature());
                                                        // The removal key is built the same way as the
                                                        // entries that tryFixFailedOrder splits on "||", so
                                                        // it matches the stored entry.
                                                        failedOrder.remove(mCallbackInfo +"||"+ purchase.getOriginalJson() + "||" + purchase.getSignature());
                                                        OrderManager.saveFailedOrder(orderFilePath,failedOrder);
                                                        // The stored order id is dropped only once the
                                                        // server has confirmed the purchase.
                                                        SpUtils.getInstace(context).remove(itemId);
                                                    }

                                                    ArrayList<String> subscriptionInfo = purchase.getSkus();
                                                    // Success is reported only when the purchase
                                                    // contains the item this instance last asked for, so
                                                    // purchases recovered for other items stay silent.
                                                    for (String key : subscriptionInfo) {
                                                        if (key.equals(itemId) && payCallback != null) {
                                                            payCallback.onSuccess();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(BelrevexException e) {
                                                    Log.i("access", "BelrevexException == " + e.toString());
                                                    ArrayList<String> subscriptionInfo = purchase.getSkus();
                                                    // Failure is reported only for the current item, and
                                                    // the stored entry stays in failedOrder for a later
                                                    // retry.
                                                    for (String key : subscriptionInfo) {
                                                        if (key.equals(itemId) && payCallback != null) {
                                                            payCallback.onFail(e.getMessage());
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            Log.d("access","Notify server error." + e.getMessage());
                                        }
                                    }
                                });
                            }
                        });

            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (payCallback != null) {
                payCallback.onFail("pending");
            }
        }
    }

    /**
     * Gets the INAPP purchases that are still owned and passes each one to handlePurchase on the
     * UI thread; an empty or failed result does nothing.
     */
    public void queryPurchases(final Context context) {
        BillingClient billingClient = getClient(context, 5);
        if(billingClient != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                                for (Purchase purchase:list) {
                                    handlePurchase(context,purchase);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the order id in use, which is null until process registers an order or
     * handlePurchase recovers one.
     */
    public static String getCallbackInfo() {
        return mCallbackInfo;
    }


    /**
     * Sends each stored entry to googleSurePay again and removes it from the file once the server
     * accepts it. Entries that fail stay for the next call.
     */
    private void tryFixFailedOrder(){
        try{
            for(final String order:failedOrder){
                // The parts are the order id, the purchase JSON and the signature; if failedOrder
                // is null or an entry has fewer than three parts, the exception is caught below
                // and no more entries are sent on this call.
                final String[] orderInfo = order.split("\\|\\|");
                BelrevexHttpMethods.getInstance().googleSurePay(activity, "google", orderInfo[0], URLEncoder.encode(orderInfo[1], "UTF-8"), URLEncoder.encode(orderInfo[2], "UTF-8"), new ObserverOnNextAndErrorListener<String>() {
                    @Override
                    public void onNext(String result) {
                        Log.i("surepay", "result:" + result);
                        // Removal happens in the server callback, so the file is rewritten once
                        // for each confirmed entry.
                        failedOrder.remove(order);
                        OrderManager.saveFailedOrder(orderFilePath,failedOrder);
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        Log.i("surepay", "BelrevexException == " + e.toString());
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
