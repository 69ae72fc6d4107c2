/*
 * Configures the PayPal Checkout SDK and runs a PayPal order for a purchase, then confirms the
 * approved order with the backend. initConfig, reached by reflection from PayActivity.onCreate,
 * reads the client id and sandbox flag from BuildPackageInfo and registers approve, cancel and
 * error callbacks. startCheckout stores the channel, order id and callback in static fields and
 * opens checkout. The registered callbacks read those fields, so startCheckout must run before any
 * callback fires, and one checkout at a time is tracked.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.paypal.checkout.PayPalCheckout;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.config.CheckoutConfig;
import com.paypal.checkout.config.Environment;
import com.paypal.checkout.config.PaymentButtonIntent;
import com.paypal.checkout.config.SettingsConfig;
import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.OrderIntent;
import com.paypal.checkout.createorder.ProcessingInstruction;
import com.paypal.checkout.createorder.UserAction;
import com.paypal.checkout.order.Amount;
import com.paypal.checkout.order.AppContext;
import com.paypal.checkout.order.Order;
import com.paypal.checkout.order.PurchaseUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayPalUtils {
    /**
     * Shared between startCheckout, which writes these three fields, and the callbacks registered
     * in initConfig, which read them when PayPal answers.
     */
    private static String mChannel;
    private static String mCustomeOrderId;
    private static PayCallback mPayCallback;

    public static void initConfig(final Activity activity) {
        LogUtil.e("start init paypal");
        // Below API 23 nothing is configured; the user sees a toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BuildPackageInfo buildPackageInfo = BuildPackageInfo.getInstance();
            Map<String,String> thirdInfo = buildPackageInfo.getThirdInfo();
            String payPalClientId = thirdInfo.get("paypalClientId");
            Boolean paypalTest = (Boolean) buildPackageInfo.getExtendInfo().get("paypalTest");

            // Without a client id PayPal stays unconfigured and the method returns early.
            if(TextUtils.isEmpty(payPalClientId)) {
                LogUtil.print("paypal is not open or isn't configuration parameter");
                return;
            }

            String packageName = activity.getPackageName();
            // The return URL is the app's package name used as a scheme followed by
            // "://paypalpay".
            String returnUrl = packageName + "://paypalpay";
            Environment environment;
            // A true "paypalTest" flag selects the sandbox environment; false selects live.
            if(paypalTest) {
                environment = Environment.SANDBOX;
            }else{
                environment = Environment.LIVE;
            }
            SettingsConfig settingsConfig = new SettingsConfig(true,false);

            CheckoutConfig config = new CheckoutConfig(
                    activity.getApplication(),
                    payPalClientId,
                    environment,
                    returnUrl,
                    CurrencyCode.USD,
                    UserAction.PAY_NOW,
                    PaymentButtonIntent.CAPTURE,
                    settingsConfig
            );

            PayPalCheckout.setConfig(config);

            // On approval, PayPal's order id and payer id are posted with the stored channel and
            // order id to paypalSurePay, and only an exact "success" reply counts as paid. Cancel
            // and error are reported as fixed failure messages.
            PayPalCheckout.registerCallbacks(
                    approval -> {
                        ApprovalData approveData = approval.getData();
                        LogUtil.print(approveData.toString());
                        String orderId = approveData.getOrderId();
                        approveData.getCart();
                        String payerId = approveData.getPayerId();
                        approveData.getPayer();
                        approveData.component1();
                        approveData.component2();

                        LogUtil.print("get to paypal mChannel:"+mChannel+",mCustomeOrderId:"+mCustomeOrderId);
                        BelrevexHttpMethods.getInstance().paypalSurePay(activity, mChannel,mCustomeOrderId,orderId,payerId,new ObserverOnNextAndErrorListener<String>() {
                            @Override
                            public void onNext(String orderId) {
                                LogUtil.print("paypal result:"+orderId);
                                if(TextUtils.equals(orderId,"success")){
                                    mPayCallback.onSuccess();
                                }else {
                                    mPayCallback.onFail("order consume failed");
                                }
                            }

                            @Override
                            public void onError(BelrevexException e) {
                                mPayCallback.onFail("order consume error");
                            }
                        });
                    },
                    () -> {
                        mPayCallback.onFail("Order cancelled");
                    },
                    errorInfo -> {
                        mPayCallback.onFail("Error creating order");
                    });

        } else {
            Toast.makeText(activity, "Checkout SDK only available for API 23+", Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void startCheckout(String channel, final String customeOrderId, long itemAmount, String itemName, PayCallback payCallback){
        LogUtil.e("触发了paypal支付:channel:"+channel+", customOrderId:"+customeOrderId+", itemName:"+itemName+", payCallback:"+payCallback.getClass());
        mPayCallback = payCallback;
        mCustomeOrderId = customeOrderId;
        mChannel = channel;

        // Minor units become a decimal string in USD, e.g. 1999 gives 19.99 and is sent as
        // "19.99".
        double value = itemAmount/ 100.0;

        PayPalCheckout.startCheckout(actions -> {
            List<PurchaseUnit> purchaseUnits = new ArrayList<>();

            // The order id is set as the purchase unit's reference id, and the item name becomes
            // its description.
            PurchaseUnit purchaseUnit = new PurchaseUnit.Builder()
                    .amount(
                            new Amount.Builder()
                                    .currencyCode(CurrencyCode.USD)
                                    .value(String.valueOf(value))
                                    .build()
                    )
                    .referenceId(customeOrderId)
                    .description(itemName)
                    .build();
            purchaseUnits.add(purchaseUnit);

            AppContext appContext = new AppContext.Builder()
                    .userAction(UserAction.PAY_NOW)
                    .build();

            Order order = new Order(
                    OrderIntent.AUTHORIZE,
                    appContext,
                    purchaseUnits,
                    ProcessingInstruction.ORDER_SAVED_EXPLICITLY
            );

            // The create result callback is empty; the outcome arrives through the callbacks
            // registered in initConfig.
            actions.create(order, s -> {

            });
        });

    }
}
