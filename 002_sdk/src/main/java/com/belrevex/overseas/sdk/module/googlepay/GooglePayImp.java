/*
 * Runs one-time Google Play in-app purchases for the SDK. It connects a shared BillingClient,
 * fetches and caches product details, and registers an order with the server. It then launches the
 * Play purchase sheet with that order id attached, consumes each completed purchase and reports
 * its JSON and signature to the server. Orders whose report has not yet succeeded are kept in a
 * failed-order list backed by a file, and each process call resends them. The client, cached
 * details, pay callback, order id and ready flag are static and shared by every instance, and
 * process works only for products that getProductInfo has already cached.
 */
package com.belrevex.overseas.sdk.module.googlepay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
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
 * Acts as the purchases listener for the billing client it builds; Play results arrive in
 * onPurchasesUpdated, which feeds the consume-and-report path.
 */
public class GooglePayImp implements PurchasesUpdatedListener {

    /**
     * Built once by whichever instance first calls getClient, with that instance as listener, so
     * later instances reuse it and its purchase updates reach the first instance's
     * onPurchasesUpdated.
     */
    private static BillingClient billingClient;
    /**
     * Maps product id to details; getProductInfoNew fills it and googleActionPayNew reads it, and
     * entries are only added or replaced, never removed.
     */
    private static Map<String, ProductDetails> mProductInfoList = new HashMap<>();
    /**
     * These statics are shared by every instance, so a new process call replaces the callback and
     * order id of any earlier one, and the picker's instance finds the details that productInfo got.
     */
    private static PayCallback payCallback;
    /**
     * Holds the server order id of the latest registered order; the consume step fills it from
     * SpUtils by product id when it is null, falling back to "unknown".
     */
    private static String mCallbackInfo;
    /**
     * Set true only when a billing setup finishes OK; the purchase and consume steps refuse to go
     * on while it is false.
     */
    private static boolean canPay = false;

    /**
     * Lives under the app's external files dir, with the package name in the file name.
     */
    private String orderFilePath;
    private String itemId;
    /**
     * Holds entries of the form orderId||purchaseJson||signature, loaded from orderFilePath and
     * shrunk as the server accepts each one.
     */
    private Vector<String> failedOrder;
    /**
     * Hosts the purchase sheet and receives the UI-thread posts from billing callbacks.
     */
    private Activity activity;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // Every purchase in an OK list goes to handlePurchase, which skips any that are not yet
        // PURCHASED.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(activity, purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (payCallback != null) payCallback.onFail("USER_CANCELED");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is still unconsumed from an earlier purchase, so owned purchases are
            // fetched and consumed, which frees the item for a new buy; the pay callback is not
            // told here.
            queryPurchases(activity);
        } else {
            if (payCallback != null)
                payCallback.onFail("pay err code:" + billingResult.getResponseCode());
        }
    }

    public GooglePayImp(Activity context) {
        // For package com.example.game the path is <external files
        // dir>/order_file_com.example.game.dll.
        orderFilePath = context.getExternalFilesDir("").getAbsolutePath() + "/order_file_" + context.getApplicationContext().getPackageName() + ".dll";
        // Failed orders load before the connection starts, so the next process call can resend
        // them.
        failedOrder = OrderManager.readFailedOrderArgs(orderFilePath);

        activity = context;
        // Starts the connection with five retries; it completes asynchronously, so canPay may
        // still be false when the constructor returns.
        getClient(context, 5);
    }

    /**
     * Returns the shared client at once and builds it on first use; it returns null only when no
     * client exists yet and context is null. Every call made while canPay is false starts another
     * connection attempt.
     */
    private BillingClient getClient(Context context, int count) {

        if (billingClient == null) {

            if (context == null) return null;
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        // Connect (with up to `count` retries) until the billing service is available.
        if (!canPay) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        canPay = true;
                    } else {
                        // A failed setup is handled like a disconnect, so it uses the same retry
                        // count.
                        onBillingServiceDisconnected();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    // Each retry passes count - 1, so a call with count 3 makes at most four
                    // connection attempts before canPay is left false.
                    if (count > 0) {
                        getClient(context, count - 1);
                    } else {
                        canPay = false;
                    }
                }
            });
        }

        return billingClient;
    }

    /**
     * callbackInfo is only checked for emptiness, because the order id used later comes from the
     * server. The item id and callback replace any earlier ones, and failed orders are resent
     * before the new purchase starts.
     */
    public void process(Context context, String googleId, String callbackInfo, PayCallback callback) {

        if (TextUtils.isEmpty(googleId) || context == null || TextUtils.isEmpty(callbackInfo) || callback == null) {

            if (callback != null)
                callback.onFail("empty canPay:" + canPay);
            return;
        }

        itemId = googleId;
        payCallback = callback;
        tryFixFailedOrder();
        googleActionPayNew(context, googleId);
    }

    private void googleActionPayNew(final Context context, final String googleId) {

        // Details must already be cached; a miss fails the caller at once and starts a fetch with
        // no callback, so a later try for the same id can succeed.
        ProductDetails productDetails = mProductInfoList.get(googleId);
        if (productDetails == null) {

            payCallback.onFail("ProductDetails is not exist");
            List<String> products = new ArrayList<>();
            products.add(googleId);
            getProductInfo(context, products, null);
            return ;
        }

        // Only the one-time offer is read, matching the INAPP type used in the details query.
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        OrderInfo orderInfo = OrderInfo.getInstance();
        // Dividing micros by 10000 gives hundredths of the currency unit: 1,990,000 micros (1.99)
        // becomes 199.
        orderInfo.setItemAmount(offerDetails.getPriceAmountMicros() / 10000);
        orderInfo.setCurrencyCode(offerDetails.getPriceCurrencyCode());

        LogUtil.print("orderInfo:" + orderInfo.toString());
        // The server registers an order from the shared OrderInfo and returns its id; the purchase
        // sheet opens only after that reply.
        BelrevexHttpMethods.getInstance().payOrderRegist(context, orderInfo, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> response) {

                String orderId = response.get("orderId");
                LogUtil.print("order == " + orderId);
                // The id is stored under the product id before the empty check, so the consume
                // step can look it up later when mCallbackInfo is null.
                SpUtils.getInstace(context).save(googleId, orderId);

                if (TextUtils.isEmpty(orderId)) {

                    // Calling onError sends an empty id down the same failure path as a server
                    // error.
                    onError(new BelrevexException(-1, new RuntimeException("order invalidation , Please Try Again")));
                    return;
                }

                // The newest order id replaces any earlier one, so the next consumed purchase is
                // reported under it.
                mCallbackInfo = orderId;

                if (HLSdk.userExtReporter != null) {
                    TreeMap<String, String> map = new TreeMap<>();
                    // The reported item id comes from the shared OrderInfo, not from googleId.
                    map.put("itemId", OrderInfo.getInstance().getItemId());
                    HLSdk.userExtReporter.report("open_purchase", map);
                }

                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build();

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(productDetailsParams);

                // Build the billing flow parameters
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(orderId).build();

                // The connection is checked again because it may have dropped; getClient only
                // starts a reconnect, so this attempt still fails if canPay is false right now.
                BillingClient client = getClient(context, 3);
                if (canPay && client != null) {

                    // The sheet launches from the stored activity, not the context argument; OK
                    // means only that the sheet opened, and the outcome arrives in
                    // onPurchasesUpdated.
                    BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
                    int responseCode1 = responseCode.getResponseCode();
                    //检测是否能够进行支付
                    if (responseCode1 != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        if (responseCode1 == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // An owned item is consumed in the background while the caller still
                            // gets the failure code, so a later try can go through.
                            queryPurchases(context);
                        }

                        if (payCallback != null) payCallback.onFail("pay err code:" + responseCode1);
                    }
                } else {
                    if (payCallback != null) payCallback.onFail("BillingClient init fail");
                }
            }

            @Override
            public void onError(BelrevexException e) {
                Log.i("accesss", "payOrderRegist BelrevexException == " + e.toString());
                // Code -2 reaches the caller as "close"; every other error passes its own text.
                if (e.getCode() == -2) {
                    if (payCallback != null) payCallback.onFail("close");
                } else {
                    if (payCallback != null) payCallback.onFail("BelrevexException == " + e.toString());
                }
            }
        });
    }

    /**
     * Fails through the callback when canPay is false or the id list is null or empty; when the
     * client exists but is not ready, it only logs and the callback is never called.
     */
    public void getProductInfo(final Context context, List<String> productIds, ProductCallback callback) {

        if (!canPay || productIds == null || productIds.isEmpty()) {

            if (callback != null)
                callback.onFail("empty canPay:" + canPay);
            return;
        }

        BillingClient client = getClient(context, 3);
        if (client != null) {

            if (client.isReady()){
                // Details are fetched only when this check returns a response code other than -2;
                // otherwise the callback is not called.
                BillingResult bResult = client.isFeatureSupported("bbb");
                if(bResult.getResponseCode() != -2){
                    getProductInfoNew(client, context, productIds, callback);
                }
            } else {
                LogUtil.e("billingClient.isReady is false,google pay service not applicable!");
            }
        } else {

            if (callback != null)
                callback.onFail("BillingClient init fail");
        }
    }

    /**
     * Sends all ids in one INAPP query; the reply fills the cache and is turned into PayProduct
     * items for the callback.
     */
    private void getProductInfoNew(BillingClient client, final Context context, List<String> productIds, final ProductCallback callback) {

        List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();
        for (String googleId:productIds) {

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(googleId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            queryProducts.add(product);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(queryProducts).build();
        client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                // Results are moved to the UI thread, so the cache and the callback are touched
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null) {

                            if (callback != null)
                                callback.onFail("getSkuDetailsResponse code:" + billingResult.getResponseCode());
                            return;
                        }

                        List<PayProduct> productList = new ArrayList<>();
                        for (ProductDetails productDetails : productDetailsList)  {

                            PayProduct payProduct = new PayProduct();
                            payProduct.setItemId(productDetails.getProductId());
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            // Uses the same hundredths scale as the order amount, so 4,990,000
                            // micros gives "499"; priceLocal gets the currency code and priceTag
                            // Play's formatted text.
                            payProduct.setPrice(String.valueOf(Math.round(offerDetails.getPriceAmountMicros()/10000)));
                            payProduct.setPriceLocal(offerDetails.getPriceCurrencyCode());
                            payProduct.setPriceTag(offerDetails.getFormattedPrice());
                            productList.add(payProduct);
                            // This cache is what lets process find the product later.
                            mProductInfoList.put(productDetails.getProductId(), productDetails);
                        }

                        if (callback != null) {
                            callback.onProductInfo(productList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pending purchases stop here; they come back only through a later update or queryPurchases.
     */
    private void handlePurchase(final Context context, final Purchase purchase) {

        LogUtil.logEvent("handlePurchase:" + purchase.toString());
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        newHandlePurchase(context, purchase);
    }

    /**
     * Consumes the purchase before reporting it, so the item can be bought again; the server hears
     * of the purchase only after consumption succeeds.
     */
    private void newHandlePurchase(final Context context, final Purchase purchase) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        BillingClient client = getClient(context,3);
        // Without a ready client the purchase stays unconsumed and unreported, and queryPurchases
        // can pick it up later.
        if (client == null || !canPay) {
            return;
        }

        client.consumeAsync(consumeParams, new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {

                // A consume result other than OK ends here, with no callback to the caller.
                if (billingResult.getResponseCode() == 0) {

                    activity.runOnUiThread(() -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // A purchase found by queryPurchases may have no order id in memory,
                            // so the id is looked up in SpUtils by the JSON productId, defaulting
                            // to "unknown"; itemId is also switched to that product.
                            if (mCallbackInfo == null) {
                                try {
                                    String jsonStr =  purchase.getOriginalJson();
                                    JSONObject result = new JSONObject(jsonStr);
                                    itemId = result.optString("productId");
                                    mCallbackInfo = SpUtils.getInstace(context).getString(itemId,"unknown");
                                } catch (Exception e) {
                                    LogUtil.e("order json exception:" + e.getMessage());
                                }
                            }

                            //订单存储
                            OrderManager.saveFailedOrderArgs(orderFilePath,
                                    mCallbackInfo, purchase.getOriginalJson(), purchase.getSignature(),
                                    failedOrder);

                            // The order goes to OrderManager with the failed-order list before the
                            // server call; on success the matching orderId||json||signature entry
                            // is removed from the list and the file is rewritten.
                            try {

                                // The JSON and signature are URL-encoded as UTF-8, the same way
                                // tryFixFailedOrder resends stored entries.
                                BelrevexHttpMethods.getInstance().googleSurePay(context,
                                        "google",
                                        mCallbackInfo,
                                        URLEncoder.encode(purchase.getOriginalJson(), "UTF-8"),
                                        URLEncoder.encode(purchase.getSignature(), "UTF-8"),
                                        new ObserverOnNextAndErrorListener<String>() {
                                            @Override
                                            public void onNext(String result) {
                                                LogUtil.print("result:" + result);
                                                if (failedOrder != null) {
                                                    LogUtil.print("remove order. orderInfo:" + mCallbackInfo + "||" + purchase.getOriginalJson() + "||" + purchase.getSignature());
                                                    failedOrder.remove(mCallbackInfo + "||" + purchase.getOriginalJson() + "||" + purchase.getSignature());
                                                    OrderManager.saveFailedOrder(orderFilePath, failedOrder);
                                                    // Drops the stored order id for this product once
                                                    // the server has accepted it.
                                                    SpUtils.getInstace(context).remove(itemId);
                                                }
                                                // Success or failure reaches the caller only when
                                                // the purchase contains the current itemId, so
                                                // purchases of other items are reported to the
                                                // server without a callback.
                                                final List<String> idList = purchase.getProducts();
                                                for (final String id : idList) {
                                                    if (id.equals(itemId) && payCallback != null) {
                                                        payCallback.onSuccess();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(BelrevexException e) {
                                                Log.i("access", "BelrevexException == " + e.toString());
                                                final List<String> idList = purchase.getProducts();
                                                for (final String id : idList) {
                                                    if (id.equals(itemId) && payCallback != null) {
                                                        payCallback.onFail(e.getMessage());
                                                    }
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                // An encoding or call exception is only logged, and the entry
                                // stays in failedOrder.
                                Log.d("access", "Notify server error." + e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches owned, unconsumed INAPP purchases and sends each through handlePurchase; errors and
     * empty lists are ignored.
     */
    public void queryPurchases(final Context context) {

        BillingClient client = getClient(context, 5);

        if (client != null) {

            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            client.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                        for (Purchase purchase : list) {
                            handlePurchase(context, purchase);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the latest order id, or null before any order is registered or recovered.
     */
    public static String getCallbackInfo() {
        return mCallbackInfo;
    }

    /**
     * Splits each stored entry at "||" into order id, purchase JSON and signature, then resends
     * it. An entry is removed only in its own success callback, so failed ones wait for the next
     * call. Any exception, such as an entry with fewer than three parts, ends the loop and is
     * printed.
     */
    private void tryFixFailedOrder() {
        try {
            for (final String order : failedOrder) {
                String[] args = order.split("\\|\\|");
                BelrevexHttpMethods.getInstance().googleSurePay(activity,
                        "google",
                        args[0],
                        URLEncoder.encode(args[1], "UTF-8"),
                        URLEncoder.encode(args[2], "UTF-8"),
                        new ObserverOnNextAndErrorListener<String>() {
                            @Override
                            public void onNext(String result) {
                                Log.i("surepay", "result:" + result);
                                // Removal and the file rewrite happen as each server reply
                                // arrives, not after the loop.
                                failedOrder.remove(order);
                                OrderManager.saveFailedOrder(orderFilePath, failedOrder);
                            }

                            @Override
                            public void onError(BelrevexException e) {
                                Log.i("surepay", "BelrevexException == " + e.toString());
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
