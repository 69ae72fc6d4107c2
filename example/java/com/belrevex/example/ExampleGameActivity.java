/*
 * Builds a screen in code with one button per SDK call and a scrolling text view that collects
 * every callback result. Init must come first, because it hands HLSdk the init and login
 * callbacks; the other buttons reach the SDK through HLSdk.getApi(). Login results therefore
 * arrive through the LoginCallback given at init, not through the login call itself.
 */
package com.belrevex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A game's part and no more: one button a call to HLSdk, and every callback's result on the screen.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Package-private so ExampleLauncher, in the same package, can read the collected results.
     */
    TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // The labels are the exact texts ExampleLauncher searches for, so renaming one breaks its
        // press calls.
        addButton(screen, "Init", this::init);
        addButton(screen, "Login", () -> HLSdk.getApi().login(this));
        addButton(screen, "Role data", this::roleData);
        addButton(screen, "Products", this::products);
        addButton(screen, "Pay", this::pay);
        // Exit shows the SDK's exit dialog, and the lambda runs only when the player confirms.
        addButton(screen, "Exit", () -> HLSdk.getApi().exit(this, () -> show("exit: onExitSuccess")));
        results = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(results);
        // Added after the buttons, so results appear below them.
        screen.addView(scroll);
        setContentView(screen);
    }

    private void addButton(LinearLayout screen, String text, Runnable call) {
        Button button = new Button(this);
        button.setText(text);
        // Each click runs the wrapped call on the main thread.
        button.setOnClickListener(v -> call.run());
        screen.addView(button);
    }

    /** Shows a callback's result on the screen and prints it. */
    public void show(String result) {
        // Appending keeps earlier results, which lets the launcher search the whole text for a
        // prefix.
        results.append(result + "\n");
        System.out.println("[example] " + result);
    }

    private void init() {
        // The last argument is null, so no cached init response is supplied and init depends on
        // the server.
        HLSdk.init(this, new InitCallback() {
            @Override
            public void onInitSuccess(ChannelInfo channelInfo) {
                show("init: onInitSuccess channel " + channelInfo.getId() + ", product " + channelInfo.getProductId());
            }

            @Override
            public void onInitFail(String msg) {
                show("init: onInitFail " + msg);
            }
        }, new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                show("login: onLoginSuccess uid " + user.getUid() + ", token " + user.getAccessToken());
            }

            @Override
            public void onLoginFailed(String msg) {
                show("login: onLoginFailed " + msg);
            }

            @Override
            public void loginErrInfo(String code, String errMsg) {
                show("login: loginErrInfo " + code + " " + errMsg);
            }

            @Override
            public void onLogout() {
                show("login: onLogout");
            }
        }, true, null);
    }

    private void roleData() {
        Map<String, String> role = new HashMap<>();
        role.put("ACTION", "2");
        role.put("ZONE_ID", "1");
        role.put("ZONE_NAME", "Asia-1");
        role.put("SERVER_ID", "101");
        role.put("SERVER_NAME", "Dawn");
        role.put("ROLE_ID", "r-5001");
        role.put("ROLE_NAME", "Aria");
        role.put("ROLE_LEVEL", "1");
        role.put("VIP", "0");
        HLSdk.getApi().setUserExtData(this, role);
        // setUserExtData can rewrite this map in place, as the role-data tests show, so this line
        // prints the values the SDK kept.
        show("role data: set " + role);
    }

    private void products() {
        // Asks for two product ids; each returned product prints one line, and an empty list
        // prints nothing.
        HLSdk.getApi().productInfo(this, Arrays.asList("diamond_60", "diamond_300"), new ProductCallback() {
            @Override
            public void onProductInfo(List<PayProduct> products) {
                for (PayProduct product : products) {
                    show("products: " + product.getItemId() + " " + product.getPriceTag() + " (" + product.getPriceLocal() + ")");
                }
            }

            @Override
            public void onFail(String msg) {
                show("products: onFail " + msg);
            }
        });
    }

    private void pay() {
        GoodsInfo goods = new GoodsInfo();
        goods.setItemId("diamond_60");
        goods.setItemName("60 diamonds");
        goods.setItemAmount(99);
        goods.setCurrencyCode("USD");
        // The time-stamped extInfo gives each press its own game order reference.
        goods.setExtInfo("game-order-" + System.currentTimeMillis());
        goods.setPayType("wallet");
        // Pay opens the SDK's pay screen, and onSuccess or onFail arrives only after the player
        // acts there.
        HLSdk.getApi().pay(this, goods, true, new PayCallback() {
            @Override
            public void onSuccess() {
                show("pay: onSuccess");
            }

            @Override
            public void onFail(String msg) {
                show("pay: onFail " + msg);
            }
        });
    }
}
