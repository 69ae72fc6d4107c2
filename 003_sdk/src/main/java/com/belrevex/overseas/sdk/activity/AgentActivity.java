/*
 * Shows what can be bought through one payment channel, received as the "payChannel" intent extra,
 * in two grids: short-term items and cash-card items. onCreate inflates the layout, and initViews
 * binds the views before initDatas attaches adapters over the in-place display lists. initDatas
 * then fills the grids from the static per-channel caches, or, when those are empty, through
 * getData, which splits the server response by channel into both caches before showData copies the
 * current channel's lists into view. Tapping an item opens a confirmation dialog whose OK button
 * stores the item in OrderInfo and starts the SDK's third-party payment. Closing or pressing back
 * clears both caches.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.adapter.SMSpayTypesAdapter;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayChannelModel;
import com.belrevex.overseas.sdk.model.SMSPayProductInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.pay.R;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.MyProgressDialog;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.view.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentActivity extends Activity implements View.OnClickListener, SMSpayTypesAdapter.OnPayTypeClickListener {

    private static String TAG = "AgentActivity";

    /**
     * Created once in initViews; onActivityResult and onDestroy dismiss it and drop the reference
     * only if it is showing.
     */
    private MyProgressDialog loadingDialog;

    private RecyclerView recyclerView;
    private SMSpayTypesAdapter adapter;

    String listjsr = "[{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},"
            + "{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},"
            + "{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},"
            + "{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"},{\"id\":\"1\",\"desc\":\"10元=100元宝\"}]";


    private SMSPayProductInfo mSMSPayProductInfo;
    //横竖屏
    boolean isLandscape;
    //按钮连续点击的避免
    private Long lastClickMills = 0L;

    /**
     * Static and keyed by PayChannel value, so they are shared by every instance and outlive
     * activity recreation until close or back clears them.
     */
    private static Map<String, List<ShortTermItem>> shortTermItemsMap = new HashMap<>();
    private static Map<String, List<ShortTermItem>> cashcardItemsMap = new HashMap<>();

    /**
     * The adapters keep these exact list objects, so showData refills them in place and notifies
     * instead of assigning new lists.
     */
    final List<ShortTermItem> showShortTermItems = new ArrayList<>();
    final List<ShortTermItem> showCardItems = new ArrayList<>();

    private PayChannelModel.PayChannel payChannel;


    private RecyclerView recyclerViewCard;
    private SMSpayTypesAdapter adapterCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("PayActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // If reading the orientation or the extra throws, landscape is assumed; payChannel then
        // stays null and initDatas stops after wiring the adapters.
        try {
            isLandscape = Util.isScreenOriatationLandscape(this);
            payChannel = (PayChannelModel.PayChannel) getIntent().getSerializableExtra("payChannel");
        } catch (Exception e) {
            isLandscape = true;
        }
        // Android requires window features before setContentView, and initViews must run before
        // initDatas because initDatas uses the RecyclerView fields that initViews assigns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hl_pay_cashcard);
        //状态栏颜色修改
        Util.setStatusBarColor(this, getResources().getColor(R.color.hl_pay_base_color));
        initViews();

        initDatas();
    }


    /**
     * 刚进入页面
     * */
    private void initDatas() {

        // Both branches give 2, and the same count goes to the layout manager and the adapter.
        int gridDefaultColumn = isLandscape ? 2 : 2;

        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, gridDefaultColumn));
        adapter = new SMSpayTypesAdapter(this, showShortTermItems, gridDefaultColumn, R.drawable.hl_sms_pay_icon);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);


        recyclerViewCard.setLayoutManager(new FullyGridLayoutManager(this, gridDefaultColumn));
        adapterCard = new SMSpayTypesAdapter(this, showCardItems, gridDefaultColumn, R.drawable.hl_sms_pay_icon);
        adapterCard.setListener(this);
        recyclerViewCard.setAdapter(adapterCard);

        // Without a channel there is no key for the caches, so both grids stay empty.
        if (payChannel == null) {
            return;
        }
        List<ShortTermItem> shortTermItems = shortTermItemsMap.get(payChannel.getValue());
        List<ShortTermItem> shortCard = cashcardItemsMap.get(payChannel.getValue());

        // Any non-empty cached list skips the network. For example, 0 cached short-term items and
        // 3 cash cards calls showData, which hides only the short-term section. Both lists absent
        // or empty triggers getData.
        if ((shortTermItems != null && shortTermItems.isEmpty() == false) || (shortCard != null && shortCard.isEmpty() == false)) {
            showData();
        } else {
            getData();
        }
    }

    private void getData() {
        //加载短代的信息
        BelrevexHttpMethods.getInstance().getShortTermItem(this, new ObserverOnNextAndErrorListener<Map<String, List<ShortTermItem>>>() {

            @Override
            public void onNext(Map<String, List<ShortTermItem>> listMap) {

                List<ShortTermItem> bluePayShortTermItems = new ArrayList<>();
                List<ShortTermItem> molShortTermItems = new ArrayList<>();
                List<ShortTermItem> codapayShortTermItems = new ArrayList<>();
                List<ShortTermItem> mycardShortTermItems = new ArrayList<>();

                // The response map is expected to hold the two lists under the keys "cashcard" and
                // "shortTermItem".
                List<ShortTermItem> cashcard = listMap.get("cashcard");
                List<ShortTermItem> shortTermItems = listMap.get("shortTermItem");

                ShortTermItem item;

                // Items are sorted by an exact, case-sensitive match on their channel string. An
                // item whose channel matches none of the four values is dropped.
                for (int i = 0, size = shortTermItems.size(); i < size; i++) {
                    item = shortTermItems.get(i);

                    if ("bluepay".equals(item.getPayChannel())) {
                        bluePayShortTermItems.add(item);
                    }
                    if ("mol".equals(item.getPayChannel())) {
                        molShortTermItems.add(item);
                    }
                    if ("codapay".equals(item.getPayChannel())) {
                        codapayShortTermItems.add(item);
                    }
                    if ("mycard".equals(item.getPayChannel())) {
                        mycardShortTermItems.add(item);
                    }
                }

                // All four channels get an entry, possibly an empty list, which replaces whatever
                // an earlier fetch cached.
                shortTermItemsMap.put(PayChannelModel.PayChannel.BLUEPAY.getValue(), bluePayShortTermItems);
                shortTermItemsMap.put(PayChannelModel.PayChannel.MOL.getValue(), molShortTermItems);
                shortTermItemsMap.put(PayChannelModel.PayChannel.CODAPAY.getValue(), codapayShortTermItems);
                shortTermItemsMap.put(PayChannelModel.PayChannel.MYCARD.getValue(), mycardShortTermItems);


                // Fresh lists are needed because the previous ones now belong to
                // shortTermItemsMap; appending to them would mix card items into the short-term
                // cache.
                bluePayShortTermItems = new ArrayList<>();
                molShortTermItems = new ArrayList<>();
                codapayShortTermItems = new ArrayList<>();
                mycardShortTermItems = new ArrayList<>();

                for (int i = 0, size = cashcard.size(); i < size; i++) {
                    item = cashcard.get(i);
                    if ("bluepay".equals(item.getPayChannel())) {
                        bluePayShortTermItems.add(item);
                    }
                    if ("mol".equals(item.getPayChannel())) {
                        molShortTermItems.add(item);
                    }
                    if ("codapay".equals(item.getPayChannel())) {
                        codapayShortTermItems.add(item);
                    }

                    if ("mycard".equals(item.getPayChannel())) {
                        mycardShortTermItems.add(item);
                    }
                }

                cashcardItemsMap.put(PayChannelModel.PayChannel.BLUEPAY.getValue(), bluePayShortTermItems);
                cashcardItemsMap.put(PayChannelModel.PayChannel.MOL.getValue(), molShortTermItems);
                cashcardItemsMap.put(PayChannelModel.PayChannel.CODAPAY.getValue(), codapayShortTermItems);
                cashcardItemsMap.put(PayChannelModel.PayChannel.MYCARD.getValue(), mycardShortTermItems);

                showData();
            }

            @Override
            public void onError(BelrevexException e) {
                // On failure the caches and the grids stay as they were.
                T.show(AgentActivity.this, e.getMessage(), false);
            }
        });
    }

    /**
     * 展示两个list中的数据，如果没有就将相应的tv和rv隐藏掉
     */
    private void showData() {
        // For each section, a null or empty list hides both its header and its grid. Otherwise the
        // display list is replaced wholesale and the adapter is notified.
        List<ShortTermItem> termItems = shortTermItemsMap.get(payChannel.getValue());
        if (termItems == null || termItems.isEmpty()) {
            LogUtil.print("没有短代数据");
            findViewById(R.id.hl_tv_dosms).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Re-reads the same entry as above, so the result is unchanged.
            termItems = shortTermItemsMap.get(payChannel.getValue());
            showShortTermItems.clear();
            showShortTermItems.addAll(termItems);
            adapter.notifyDataSetChanged();
        }

        termItems = cashcardItemsMap.get(payChannel.getValue());
        if (termItems == null || termItems.isEmpty()) {
            LogUtil.print("没有点卡数据");
            findViewById(R.id.hl_tv_docashcard).setVisibility(View.GONE);
            recyclerViewCard.setVisibility(View.GONE);
        } else {
            termItems = cashcardItemsMap.get(payChannel.getValue());
            showCardItems.clear();
            showCardItems.addAll(termItems);
            adapterCard.notifyDataSetChanged();
        }
    }

    private void initViews() {
        if (loadingDialog == null) {
            loadingDialog = new MyProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        TextView closeBtn = findViewById(R.id.hl_btn_close);
        TextView payDetailBtn = findViewById(R.id.hl_btn_pay_detail);
        // Hidden, yet it still gets the listener; onClick only acts on the close button.
        payDetailBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(this);
        payDetailBtn.setOnClickListener(this);

        recyclerView = findViewById(R.id.hl_rv_payTypes_sms);
        recyclerViewCard = findViewById(R.id.hl_rv_payTypes_card);

        // Enum identity check. For this channel the cash-card header is hidden before any data
        // loads, while its grid stays visible until showData decides.
        if (payChannel == PayChannelModel.PayChannel.CODAPAY) {
            findViewById(R.id.hl_tv_docashcard).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A rejected click does not move the timestamp. With clicks at 0, 1500 and 2100 ms, the
        // first and third are handled, because 2100 − 0 ≥ 2000.
        if ((System.currentTimeMillis() - lastClickMills < 2000)) {//间隔2秒后再处理二次点击
            return;
        }
        lastClickMills = System.currentTimeMillis();
        if (v.getId() == R.id.hl_btn_close) {
            // Emptying the shared caches makes the next opening of this screen fetch again.
            shortTermItemsMap.clear();
            cashcardItemsMap.clear();
            finish();
        }
    }

    @Override
    public void onPayTypeClick(final ShortTermItem shortTermItem) {
        // Tapping either grid lands here. The negative button has an empty handler, so it only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(AgentActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        builder.setTitle(R.string.hl_agentpay_confirm_dialog_title);
        builder.setMessage(shortTermItem.getDescription());
        builder.setNegativeButton(R.string.hl_dialog_exit_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.hl_agentpay_confirm_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The chosen item is recorded on the OrderInfo singleton before the payment call
                // reads order state.
                OrderInfo.getInstance().setItemId(shortTermItem.getItemId());
                OrderInfo.getInstance().setPayType(shortTermItem.getPayType());

                // Any pay type other than exactly "shortterm", including null, is treated as a
                // cash card.
                ServerPayType serverPayType = ServerPayType.CASHCARD;
                if ("shortterm".equals(shortTermItem.getPayType())) {//短代
                    serverPayType = ServerPayType.DUANDAI;
                }
                // payChannel is non-null here, because items only reach the grids after initDatas
                // passes its null check. The result goes to PayActivity's static callback.
                HLSdk.getApi().thirdPartyPay(AgentActivity.this, OrderInfo.getGoodsInfo(), payChannel.getValue(), serverPayType, PayActivity.payCallback);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Runs after show(), on the dialog that is already displayed.
        Util.setDialogFullScreen(dialog);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back behaves like the close button, clearing the caches, and returns true so the default
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shortTermItemsMap.clear();
            cashcardItemsMap.clear();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1000, result codes 1001 and 1002 are passed to the caller and the screen
        // finishes; other results leave it open. The loading dialog check below runs for every
        // request code.
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                setResult(resultCode);
                finish();
            }
            if (resultCode == 1002) {
                setResult(resultCode);
                finish();
            }
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    @Override
    protected void onDestroy() {
        // The caches are not cleared here, so an instance recreated after a configuration change
        // finds them filled and skips getData.
        Log.i("PayActivity", "onDestroy");
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
