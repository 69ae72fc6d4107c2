/*
 * Shows a payment-method chooser for the order held in the OrderInfo singleton and starts the
 * chosen channel's payment flow. onCreate reads the mode (wallet or cash card) from the intent,
 * builds the views, restores or loads the channel list and binds it to a SdkPayTypesAdapter grid.
 * onPayTypeClick only records the chosen channel, and the pay button in onClick dispatches on it
 * to HLSdk thirdPartyPay, AgentActivity or GooglePayImp. Outcomes come back through a local
 * PayCallback that closes this screen as needed and forwards to the static payCallback, which
 * callers set before launching. The channel list survives recreation as JSON in the saved state.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.adapter.SdkPayTypesAdapter;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayChannelModel;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.googlepay.GooglePayImp;
import com.belrevex.overseas.sdk.pay.R;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.MyProgressDialog;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.view.MaxHeightView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayActivity extends Activity implements View.OnClickListener, SdkPayTypesAdapter.OnPayTypeClickListener {

    private static String TAG = "PayActivity";

    private MyProgressDialog loadingDialog;
    private RecyclerView recyclerView;
    private MaxHeightView mhv_rv;
    private SdkPayTypesAdapter adapter;

    //各种支付回调信息
    public static PayCallback payCallback;
    /**
     * Static so that onResume can reach the Google flow after the user returns from the purchase
     * screen; it is set only by the GOOGLE branch of onClick and cleared in onDestroy.
     */
    public static GooglePayImp googlePay;

    //防止连续快速点击
    private Long lastClickMills = 0L;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place,
     * never reassigned, and each change is followed by notifyDataSetChanged to redraw the grid.
     */
    private List<PayChannelModel> allChannel = new ArrayList<>();
    /**
     * Stays null until the user taps a payment type; the pay button refuses to proceed while it is
     * null.
     */
    private PayChannelModel channelModel;

    /**
     * The two mode values carried in the "payActivityModel" extra and compared with equals. Any
     * other value is laid out and loaded as cash card, but in onClick it matches neither mode
     * check, so only the GOOGLE branch acts.
     */
    public static String PAYACTIVITY_MODEL_WALLET = "PAYACTIVITY_MODEL_WALLET";
    public static String PAYACTIVITY_MODEL_CASHCARD = "PAYACTIVITY_MODEL_CASHCARD";

    private String payActivityModel;
    private TextView tvAmount;
    private TextView tvItemName;
    private LinearLayout hl_pay_include_goods_msg;
    private Gson gson = new Gson();
    /**
     * Selects two grid columns instead of one, and the smaller maximum list-height ratios in
     * initViews.
     */
    boolean landscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // If the intent has no extras, getString throws, landscape is forced to true and the mode
        // falls back to cash card as for a missing key.
        try {
            landscape = Util.isScreenOriatationLandscape(this);
            payActivityModel = bundle.getString("payActivityModel", PAYACTIVITY_MODEL_CASHCARD);
        } catch (Exception e) {
            landscape = true;
            payActivityModel = PAYACTIVITY_MODEL_CASHCARD;
        }

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hl_pay_main);
        Util.setStatusBarColor(this, getResources().getColor(R.color.hl_pay_base_color));

        // initViews reads payActivityModel and landscape, so both must already be set above.
        initViews();

        // After recreation, such as a rotation, the channel list saved by onSaveInstanceState is
        // reused instead of being fetched again.
        if (savedInstanceState != null && (savedInstanceState.getString("data") != null)) {
            allChannel.clear();
            String data = savedInstanceState.getString("data");
            if (!TextUtils.isEmpty(data)) {
                try {
                    // The TypeToken keeps the element type, so Gson builds PayChannelModel objects
                    // rather than generic maps; a parse failure is logged and leaves the list
                    // empty.
                    List<PayChannelModel> payChannelModels = gson.fromJson(data, new TypeToken<ArrayList<PayChannelModel>>() {
                    }.getType());
                    allChannel.addAll(payChannelModels);
                } catch (Exception e) {
                    LogUtil.print("页面数据解析失败:exception:" + e.getMessage());
                }
            }
            LogUtil.print("透传数据");
        }

        // Loading runs only when nothing was restored, including when restoring failed or produced
        // an empty list.
        if (allChannel.isEmpty()) {
            initDatas();
        }

        // The amount is held in minor units and shown without a separator, e.g. code "USD" with
        // amount 499 gives "USD4.99" (499 / 100f).
        tvAmount.setText(OrderInfo.getInstance().getCurrencyCode() + OrderInfo.getInstance().getItemAmount() / 100f);
        tvItemName.setText(OrderInfo.getInstance().getItemName());

        int spanCount = landscape ? 2 : 1;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The adapter receives allChannel itself, which is why the later in-place refills in
        // initDatas show up after a notify.
        adapter = new SdkPayTypesAdapter(this, allChannel, spanCount);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        try {
            // PayPal setup is reached by class name through reflection, and any failure is only
            // logged. initConfig is static, so invoke ignores the receiver object created here.
            Class<?> cls = Class.forName("com.belrevex.overseas.sdk.activity.PayPalUtils");
            Object instance = cls.newInstance();
            Method initConfig = cls.getMethod("initConfig", Activity.class);
            initConfig.invoke(instance, PayActivity.this);
        } catch (Exception e) {
            LogUtil.e("paypal init error:" + e.getMessage());
        }
    }


    /**
     * First fills the list from the channel lists already held by PayChannelModel. Only when that
     * yields nothing does it ask the server for the supported types, store them back into
     * PayChannelModel, rebuild the list for the current mode and refresh the adapter. A server
     * error is shown as a toast and the list stays empty.
     */
    private void initDatas() {
        if (payActivityModel.equals(PayActivity.PAYACTIVITY_MODEL_WALLET)) {
            //查询wallet的一次支付渠道列表
            allChannel.clear();
            allChannel.addAll(PayChannelModel.getWalletChannel());
        } else {
            allChannel.addAll(PayChannelModel.getCashCardChannel());
        }

        if (allChannel == null || allChannel.isEmpty()) {
            BelrevexHttpMethods.getInstance().getThirdPartyPayment(this, new ObserverOnNextAndErrorListener<Map<String, List<String>>>() {
                @Override
                public void onNext(Map<String, List<String>> paymentTypes) {
                    //查询结果，初始化对象
                    PayChannelModel.setSupporterWallet(paymentTypes.get("wallet"));
                    // Code-pay support is the union of the server's "codePay" and "shorttermPay"
                    // lists, e.g. ["a"] and ["b"] become ["a","b"].
                    List<String> codePayTypes = new ArrayList<>();
                    codePayTypes.addAll(paymentTypes.get("codePay"));
                    codePayTypes.addAll(paymentTypes.get("shorttermPay"));
                    PayChannelModel.setSupporterCodePay(codePayTypes);

                    if (payActivityModel.equals(PayActivity.PAYACTIVITY_MODEL_WALLET)) {
                        //查询wallet的一次支付渠道列表
                        allChannel.clear();
                        allChannel.addAll(PayChannelModel.getWalletChannel());
                    } else {
                        allChannel.clear();
                        allChannel.addAll(PayChannelModel.getCashCardChannel());
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(BelrevexException e) {
                    T.show(PayActivity.this, e.getMessage(), false);
                }
            });
        }
    }

    /**
     * Binds the buttons and labels and hides the detail button. Wallet mode shows the goods panel
     * and caps the list at 0.3 (landscape) or 0.55 (portrait) of the height; cash-card mode hides
     * the panel and allows 0.5 or 0.67.
     */
    private void initViews() {
        TextView close = findViewById(R.id.hl_btn_close);
        TextView detail = findViewById(R.id.hl_btn_pay_detail);
        TextView doPay = findViewById(R.id.hl_btn_doPay);

        detail.setVisibility(View.GONE);
        close.setOnClickListener(this);
        detail.setOnClickListener(this);
        doPay.setOnClickListener(this);

        recyclerView = findViewById(R.id.hl_rv_payTypes);
        mhv_rv = findViewById(R.id.mhv_rv);
        tvAmount = findViewById(R.id.hl_tv_amount);
        tvItemName = findViewById(R.id.hl_tv_itemName);
        hl_pay_include_goods_msg = findViewById(R.id.hl_pay_include_goods_msg);

        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
            hl_pay_include_goods_msg.setVisibility(View.VISIBLE);
            if (landscape) {
                mhv_rv.setmMaxRatio(0.3f);
            } else {
                mhv_rv.setmMaxRatio(0.55f);
            }
        } else {
            // Drops the item id on the shared OrderInfo singleton, so later readers such as the
            // GOOGLE branch of onClick get null in cash-card mode.
            OrderInfo.getInstance().setItemId(null);
            hl_pay_include_goods_msg.setVisibility(View.GONE);
            if (landscape) {
                mhv_rv.setmMaxRatio(0.5f);
            } else {
                mhv_rv.setmMaxRatio(0.67f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons share a two-second debounce, e.g. taps at t and t+1500 ms run once,
        // while a tap at t+2000 ms runs again.
        if (System.currentTimeMillis() - lastClickMills < 2000) {
            return;
        }
        lastClickMills = System.currentTimeMillis();
        // The spinner appears for every accepted click. Branches that start nothing dismiss it at
        // once, and started flows dismiss it in onFail or onActivityResult.
        showLoading();

        // Wraps the caller's static payCallback so this screen can finish itself before the result
        // is forwarded.
        PayCallback mPayCallback = new PayCallback() {
            @Override
            public void onSuccess() {
                // On success the activity returns result code 1001 and closes, then the caller is
                // told.
                if (!isFinishing()) {
                    setResult(1001);
                    finish();
                }
                if (payCallback == null) {
                    Log.i(TAG, "支付回调接口为空，请检查回调");
                } else {
                    payCallback.onSuccess();
                }
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "msg=" + msg);
                dismissLoading();

                // Only the "close" message closes this screen; other failures keep the chooser
                // open so another channel can be tried, and every failure is still forwarded.
                if ("close".equals(msg)) {
                    if (!isFinishing()) {
                        finish();
                    }
                }


                if (payCallback == null) {
                    Log.i(TAG, "支付回调接口为空，请检查回调");
                } else {
                    payCallback.onFail(msg);
                }
            }
        };


        // Closing counts as a failed payment and reports "onKeyDown KEYCODE_CLOSE" to the caller.
        if (v.getId() == R.id.hl_btn_close) {
            dismissLoading();
            finish();
            if (payCallback == null) {
                Log.i(TAG, "支付回调接口为空，请检查回调");
            } else {
                payCallback.onFail("onKeyDown KEYCODE_CLOSE");
            }
        } else if (v.getId() == R.id.hl_btn_pay_detail) {
            dismissLoading();
        } else if (v.getId() == R.id.hl_btn_doPay) {
            if (channelModel == null) {
                dismissLoading();
                BelrevexToast.makeText(this, getString(R.string.hl_pay_center_choose_paychannel), true);
                return;
            }

            // The serializable channel enum under "payChannel" tells AgentActivity which card flow
            // to run.
            Bundle bundle = new Bundle();
            bundle.putSerializable("payChannel", channelModel.getPayChannel());

            // In wallet mode most channels call thirdPartyPay with ServerPayType.WALLET, while
            // BLUEPAY_OFFLINE uses VAOTCPAY. In cash-card mode CODAPAY, MYCARD and BLUEPAY open
            // AgentActivity, and MOL calls thirdPartyPay with CASHCARD. GOOGLE runs in either
            // mode.
            switch (channelModel.getPayChannel()) {
                case CODAPAY:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(
                                PayActivity.this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                        Intent intent1 = new Intent(this, AgentActivity.class);
                        intent1.putExtras(bundle);
                        // Request code 1000 is what onActivityResult checks to decide whether the
                        // card flow finished.
                        startActivityForResult(intent1, 1000);
                    }
                    break;
                case MYCARD:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                        Intent intent2 = new Intent(this, AgentActivity.class);
                        intent2.putExtras(bundle);
                        startActivityForResult(intent2, 1000);
                    }
                    break;
                case MOL:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(PayActivity.this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                        // The MOL cash-card purchase is sent without an item id, cleared on the
                        // shared order before the goods info is read.
                        OrderInfo.getInstance().setItemId(null);
                        HLSdk.getApi().thirdPartyPay(PayActivity.this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.CASHCARD,
                                mPayCallback);
                    }
                    break;
                case CATAPPULT:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    break;
                case UNIPIN:
                case IGAMEBUY:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    break;
                case XSOLLA:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    break;
                case PAYPAL:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    break;
                case PAYERMAXH5:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    break;
                case BLUEPAY_OFFLINE:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        // The offline BluePay channel is sent to the server as VAOTCPAY rather
                        // than WALLET.
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.VAOTCPAY,
                                mPayCallback);
                    }
                    break;
                case BLUEPAY:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                        Intent intent22 = new Intent(this, AgentActivity.class);
                        intent22.putExtras(bundle);
                        startActivityForResult(intent22, 1000);
                    }
                    break;
                case GOOGLE:
                    // Tags the shared order as a Google purchase, then keeps the new GooglePayImp
                    // in the static field so onResume can query purchases on it.
                    OrderInfo orderInfo = OrderInfo.getInstance();
                    orderInfo.setChannel("google");

                    googlePay = new GooglePayImp(this);
                    googlePay.process(this, orderInfo.getItemId(), OrderInfo.getInstance().getExtInfo(), mPayCallback);
                    break;
                case PAGSMILE:
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        HLSdk.getApi().thirdPartyPay(this,
                                OrderInfo.getGoodsInfo(),
                                channelModel.getPayChannel().getValue(),
                                ServerPayType.WALLET,
                                mPayCallback);
                    }
                    break;
            }
        }
    }


    @Override
    public void onPayTypeClick(PayChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the chooser and reports "onKeyDown KEYCODE_BACK" as a failure; returning
        // true consumes the key so the default back handling does not run again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PayActivity.this.finish();
            if (payCallback == null) {
                Log.i(TAG, "支付回调接口为空，请检查回调");
            } else {
                payCallback.onFail("onKeyDown KEYCODE_BACK");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (googlePay != null) {
        }

        // AgentActivity results 1001 and 1002 both count as completed: this screen passes 1001 up
        // and closes. Any other result keeps the chooser open, and the spinner is dismissed in
        // every case.
        if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
            setResult(1001);
            PayActivity.this.finish();
        }

        dismissLoading();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground while a Google flow exists, purchases are
        // queried again, e.g. after the purchase sheet closes.
        if (googlePay != null) {
            googlePay.queryPurchases(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        dismissLoading();
        if (googlePay != null) {
            googlePay = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, and a serialization error is ignored, which makes the
        // next onCreate fall back to initDatas.
        if (outState != null && allChannel != null && !allChannel.isEmpty()) {
            try {
                outState.putString("data", gson.toJson(allChannel));
            } catch (Exception e) {

            }
        }
    }

    private void showLoading() {
        // The dialog is created once and reused by every later click.
        if (loadingDialog == null) {
            loadingDialog = new MyProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden, so flows may call
        // it more than once.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
