/*
 * Drives the SDK's pay paths under Robolectric and checks what reaches the test server and the
 * game. Each test uses the server that startServer starts or resets, and the base class's reset
 * SDK statics. A test inits and logs in, then calls productInfo, googlePay, pay, thirdPartyPay or
 * onResume. It then inspects the server's stored orders, the shared callbacks list, the order file
 * on external storage, and the activities the SDK starts. Init and login record their own entries
 * first, so a test's first pay result sits at index 2.
 */
package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.belrevex.stub.server.Store;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belrevex.overseas.sdk.activity.AgentActivity;
import com.belrevex.overseas.sdk.activity.PayActivity;
import com.belrevex.overseas.sdk.activity.WebViewPurchaseActitivy;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.PayChannelModel;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.googlepay.GooglePayImp;
import com.belrevex.overseas.sdk.pay.OverseaPayImp;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.google.gson.JsonObject;
import com.paypal.checkout.PayPalCheckout;
import com.paypal.checkout.approve.ApprovalData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The pay jobs: product info and the purchase re-query on onResume against the billing stand-in's
 * catalogue, Google Play purchases in both modes, and the channel picker and cash cards (global)
 * against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends SdkTestSupport {

    /**
     * Records each pay result into the shared callbacks list as a plain string, so a test can
     * assert on results in the order they arrive.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess() {
            callbacks.add("onPaySuccess");
        }

        @Override
        public void onFail(String msg) {
            // The message follows a single space, so a cancelled Google purchase reads "onPayFail
            // USER_CANCELED".
            callbacks.add("onPayFail " + msg);
        }
    };

    /**
     * JUnit 4 runs the superclass's startGame before this method, so the SDK core is already reset
     * when the pay statics are cleared here.
     */
    @Before
    public void freshPayState() throws Exception {
        // Either starts the server or resets it, so every test begins with an empty order store
        // and the default settings.
        startServer();
        // Nulling these statics gives each test the pay state of a fresh process; otherwise a
        // billing client, callback or product list left by an earlier test could carry over.
        setStatic(OverseaPayImp.class, "imp", null);
        setStatic(GooglePayImp.class, "billingClient", null);
        setStatic(GooglePayImp.class, "canPay", false);
        setStatic(GooglePayImp.class, "payCallback", null);
        setStatic(GooglePayImp.class, "mCallbackInfo", null);
        setStatic(GooglePayImp.class, "mProductInfoList", new HashMap<>());
    }

    /**
     * Tests that set a seller or an approver would otherwise change the next test. With seller
     * null, Google purchases end in USER_CANCELED, and with approver null, PayPal ends in "Order
     * cancelled".
     */
    @After
    public void unpaid() {
        BillingClient.seller = null;
        PayPalCheckout.approver = null;
    }

    /**
     * Three ids are asked for but only two come back, so the unknown id is dropped and the rest
     * keep their request order. For diamond_300 the price "499" comes with the tag "$4.99".
     */
    @Test
    public void productInfoGivesTheCataloguePricesAndSetsTheCurrencyHeader() throws Exception {
        initGlobalFromCache();
        List<PayProduct> products = productInfo("diamond_300", "no_such_item", "diamond_60");

        assertEquals(2, products.size());
        assertEquals("diamond_300", products.get(0).getItemId());
        assertEquals("499", products.get(0).getPrice());
        assertEquals("USD", products.get(0).getPriceLocal());
        assertEquals("$4.99", products.get(0).getPriceTag());
        assertEquals("99", products.get(1).getPrice());
        assertEquals("USD", AccessHttpService.getHeaders().get("currencyCode"));
    }

    /**
     * Collects the callback's list, and any onFail fails the test. If the SDK answered with an
     * empty list, await would keep waiting and time out after 10 s.
     */
    private List<PayProduct> productInfo(String... ids) throws InterruptedException {
        List<PayProduct> products = new ArrayList<>();
        HLSdk.getApi().productInfo(activity, Arrays.asList(ids), new ProductCallback() {
            @Override
            public void onProductInfo(List<PayProduct> list) {
                products.addAll(list);
            }

            @Override
            public void onFail(String msg) {
                fail(msg);
            }
        });
        // One callback adds the whole list at once, so a non-empty list means the answer is
        // complete.
        await(() -> !products.isEmpty());
        return products;
    }

    /** A logged-in game that has its Google products' details, as a game has before it sells them. */
    private User readyToSell(boolean isGlobal) throws Exception {
        // true inits the global mode and false the oversea mode. initFromServer returns once the
        // first callback entry exists.
        initFromServer(isGlobal);
        User user = login();
        // ProductCallback does not use the callbacks list, so it still holds only the init and
        // login entries after this call.
        productInfo("diamond_60", "diamond_300");
        return user;
    }

    private JsonObject newestOrder() {
        // Compares order ids as longs, so "10" ranks above "9". get() throws
        // NoSuchElementException when the store has no order yet.
        return server.store().orders.values().stream().max(Comparator.comparing(order -> order.get("orderId").getAsLong())).get();
    }

    private static List<String> fields(JsonObject order, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            // Booleans come back as "true" or "false". A name the order lacks makes get return
            // null, and this line then throws NullPointerException.
            values.add(order.get(name).getAsString());
        }
        return values;
    }

    @Test
    public void anUnpaidGooglePurchaseFailsAndLeavesItsOrderUnpaidAsWalletPayWithoutThirdPayDoesAndOtherTypesAreUnsupported() throws Exception {
        User user = readyToSell(true);

        HLSdk.getApi().googlePay(activity, "diamond_300", "game-order-1", payCallback);
        // Index 2 is the first entry after the init and login entries that readyToSell produced.
        await(() -> callbacks.size() == 3);
        assertEquals("onPayFail USER_CANCELED", callbacks.get(2));
        assertEquals(Arrays.asList(user.getUid().toString(), "google", "diamond_300", "false"),
                fields(newestOrder(), "uid", "channel", "itemId", "paid"));

        HLSdk.getApi().pay(activity, goods("wallet"), false, payCallback);
        await(() -> callbacks.size() == 4);
        assertEquals("onPayFail USER_CANCELED", callbacks.get(3));
        assertEquals("google", newestOrder().get("channel").getAsString());

        // No await is needed before reading the toast: the refusal shows before pay returns, and
        // the order count stays at the two Google orders.
        HLSdk.getApi().pay(activity, goods("sms"), false, payCallback);
        assertEquals(activity.getString(R.string.hl_pay_unspport), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store().orders.size());

        // Index 4 is read without awaiting, so this failure must reach the callback before
        // thirdPartyPay returns.
        HLSdk.getApi().thirdPartyPay(activity, goods("wallet"), null, ServerPayType.WALLET, payCallback);
        assertEquals("onPayFail Order regist fail.", callbacks.get(4));
    }

    @Test
    public void aPaidGooglePurchaseIsConsumedAndVerifiedOnceAndAFailedVerificationIsResentByTheNextPurchase() throws Exception {
        User user = readyToSell(true);
        BillingClient.seller = PayJobsTest::paidPurchase;

        HLSdk.getApi().googlePay(activity, "diamond_300", "game-order-1", payCallback);
        // The order is registered; its answer waits on the main looper while the session lapses.
        for (int i = 0; i < 200 && server.store().orders.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Without the token the server rejects the verification, giving the "not the logged-in
        // user" failure.
        server.store().tokens.remove(user.getAccessToken());
        await(() -> callbacks.size() == 3);
        assertEquals("onPayFail not the logged-in user", callbacks.get(2));
        JsonObject first = newestOrder();
        assertFalse(first.get("paid").getAsBoolean());
        // The record starts with the order id and the "||" separator; the onResume test shows it
        // continues with the purchase JSON and signature.
        assertTrue(read(orderFile()).startsWith(first.get("orderId").getAsString() + "||"));

        server.store().tokens.put(user.getAccessToken(), user.getUid());
        HLSdk.getApi().googlePay(activity, "diamond_60", "game-order-2", payCallback);
        // Waiting on both conditions keeps the assertions from running before the resent record
        // has left the file.
        await(() -> callbacks.size() == 4 && read(orderFile()).isEmpty());
        assertEquals("onPaySuccess", callbacks.get(3));
        // first is the store's own object, so it now shows the paid flag that the resent
        // verification set.
        assertTrue(first.get("paid").getAsBoolean());
        assertTrue(newestOrder().get("paid").getAsBoolean());
        // No purchase remains owned, so both purchases were consumed.
        assertEquals(Collections.emptyList(), ownedPurchases(BillingClient.newBuilder(activity).build()));

        List<String> again = new ArrayList<>();
        // Calls the verification request directly with the first order's data and signature, both
        // URL-encoded. onNext and onError both record into again, so either answer ends the wait.
        BelrevexHttpMethods.getInstance().googleSurePay(activity, "google", first.get("orderId").getAsString(),
                URLEncoder.encode(first.get("purchaseData").getAsString(), "UTF-8"),
                URLEncoder.encode(first.get("dataSignature").getAsString(), "UTF-8"), new ObserverOnNextAndErrorListener<String>() {
                    @Override
                    public void onNext(String result) {
                        again.add(result);
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        again.add(e.getMessage());
                    }
                });
        await(() -> !again.isEmpty());
        assertEquals("order " + first.get("orderId").getAsString() + " was paid before", again.get(0));
    }

    @Test
    public void anOverseaGooglePurchaseIsVerifiedByTheOverseaServer() throws Exception {
        User user = readyToSell(false);
        BillingClient.seller = PayJobsTest::paidPurchase;

        HLSdk.getApi().googlePay(activity, "diamond_60", "game-order-1", payCallback);
        await(() -> callbacks.size() == 3);

        assertEquals("onPaySuccess", callbacks.get(2));
        assertEquals(Arrays.asList(user.getUid().toString(), "diamond_60", "true"), fields(newestOrder(), "uid", "itemId", "paid"));

        GoodsInfo withoutExtInfo = goods("wallet");
        withoutExtInfo.setExtInfo(null);
        HLSdk.getApi().thirdPartyPay(activity, withoutExtInfo, "codapay", ServerPayType.WALLET, payCallback);
        assertEquals("onPayFail Order regist fail.", callbacks.get(3));
        assertEquals(1, server.store().orders.size());
    }

    /** Google Play's purchase of the product for the order (the obfuscated account id), signed as Play signs. */
    private static Purchase paidPurchase(String packageName, String productId, String orderId) {
        // purchaseState 0 is taken for a paid purchase here. The account id field carries the
        // order id the SDK passed, which ties the purchase to the server's order. A random UUID
        // keeps each orderId and token unique.
        try {
            String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("obfuscatedAccountId", orderId).toString();
            // Signed with Store.signature; the tests that verify purchases show the server accepts
            // what this produces.
            return new Purchase(json, Store.signature(json));
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown as an AssertionError to fit the seller's
            // signature.
            throw new AssertionError(e);
        }
    }

    /**
     * Every goods has the same item, diamond_300 at 499 USD with extInfo "game-order-7". Only
     * payType varies: "wallet", "sms" or "cashcard".
     */
    private static GoodsInfo goods(String payType) {
        GoodsInfo goods = new GoodsInfo();
        goods.setItemId("diamond_300");
        goods.setItemName("300 diamonds");
        goods.setItemAmount(499);
        goods.setCurrencyCode("USD");
        goods.setExtInfo("game-order-7");
        goods.setPayType(payType);
        return goods;
    }

    /**
     * Pays through the channel picker as a game does and opens the picker, which asks the server for its
     * channels: the SDK keeps them in statics, emptied here as a fresh process has them.
     */
    private PayActivity openPicker(String payType) throws Exception {
        PayChannelModel.getWalletChannel().clear();
        PayChannelModel.getCashCardChannel().clear();
        // true routes through the picker, which is started as an activity. getNextStartedActivity
        // hands over that intent and removes it, and setup runs the picker's lifecycle up to
        // resume.
        HLSdk.getApi().pay(activity, goods(payType), true, payCallback);
        PayActivity picker = Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Returns once the wallet list is filled, in cash card mode too.
        await(() -> !PayChannelModel.getWalletChannel().isEmpty());
        return picker;
    }

    private static List<String> names(List<PayChannelModel> channels) {
        List<String> names = new ArrayList<>();
        channels.forEach(channel -> names.add(channel.getName()));
        return names;
    }

    /** Picks the channel as its row does and presses pay. */
    private static void choose(PayActivity picker, String name, List<PayChannelModel> channels) {
        // indexOf gives -1 for a missing name, and get(-1) then throws IndexOutOfBoundsException,
        // failing the test.
        picker.onPayTypeClick(channels.get(names(channels).indexOf(name)));
        picker.findViewById(R.id.hl_btn_doPay).performClick();
    }

    private static Intent nextStarted(Activity from) throws InterruptedException {
        // The one-element array lets the lambda store the intent. Each poll consumes an intent, so
        // the first one started is the one returned.
        Intent[] started = {null};
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void walletPayListsTheServersChannelsAndPaysOnThePurchasePageOrThroughTheAppCoinsLink() throws Exception {
        initFromServer(true);
        login();
        PayActivity picker = openPicker("wallet");
        List<PayChannelModel> wallet = PayChannelModel.getWalletChannel();
        assertEquals(Arrays.asList("Google play", "Codapay", "PIN", "Mycard", "Appcoins Wallet", "Paypal"), names(wallet));
        assertEquals(wallet.size(), ((RecyclerView) picker.findViewById(R.id.hl_rv_payTypes)).getAdapter().getItemCount());

        choose(picker, "Codapay", wallet);
        Intent page = nextStarted(picker);
        JsonObject order = newestOrder();
        assertEquals(Arrays.asList("codapay", "diamond_300", "wallet"), fields(order, "channel", "itemId", "payType"));
        String purchaseUrl = order.get("purchaseUrl").getAsString();
        assertEquals(purchaseUrl, page.getStringExtra("purchaseUrl"));
        WebViewPurchaseActitivy web = Robolectric.buildActivity(WebViewPurchaseActitivy.class, page).setup().get();
        // mWebView is private, so it is reached by reflection to get its shadow.
        Field view = WebViewPurchaseActitivy.class.getDeclaredField("mWebView");
        view.setAccessible(true);
        ShadowWebView webView = shadowOf((WebView) view.get(web));
        assertEquals(purchaseUrl, webView.getLastLoadedUrl());
        // The bridge is looked up by the name the activity registered it under. Calling onSuccess
        // with "{}" stands for the page reporting a completed payment.
        Object script = webView.getJavascriptInterface("_script_2_java_");
        Method onSuccess = script.getClass().getDeclaredMethod("onSuccess", String.class);
        onSuccess.setAccessible(true);
        onSuccess.invoke(script, "{}");
        // The last entry is checked, since earlier entries depend on init and login.
        assertEquals("onPaySuccess", callbacks.get(callbacks.size() - 1));

        PayActivity second = openPicker("wallet");
        choose(second, "Appcoins Wallet", wallet);
        Intent link = nextStarted(second);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("catappult", newestOrder().get("channel").getAsString());
        assertEquals(newestOrder().get("purchaseUrl").getAsString(), link.getDataString());

        // The server turns Xsolla on after the SDK built its channels without it.
        server.settings().channel("2001").getAsJsonObject("init").addProperty("showxl", true);
        PayActivity third = openPicker("wallet");
        // openPicker cleared and refilled the list. The extra 100 ms lets any late update land
        // before checking that the same six entries remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("Google play", "Codapay", "PIN", "Mycard", "Appcoins Wallet", "Paypal"), names(wallet));
        assertEquals(6, ((RecyclerView) third.findViewById(R.id.hl_rv_payTypes)).getAdapter().getItemCount());
    }

    @Test
    public void thePickersGoogleChannelBuysThroughGooglePlay() throws Exception {
        // readyToSell is needed because this channel goes through Google Play, and with no seller
        // set the purchase ends cancelled.
        readyToSell(true);
        choose(openPicker("wallet"), "Google play", PayChannelModel.getWalletChannel());
        await(() -> callbacks.size() == 3);
        assertEquals("onPayFail USER_CANCELED", callbacks.get(2));
        assertEquals(Arrays.asList("google", "diamond_300"), fields(newestOrder(), "channel", "itemId"));
    }

    @Test
    public void payPalCancelledFailsAndApprovedIsValidatedByTheServer() throws Exception {
        initFromServer(true);
        login();
        choose(openPicker("wallet"), "Paypal", PayChannelModel.getWalletChannel());
        await(() -> callbacks.size() == 3);
        assertEquals("onPayFail Order cancelled", callbacks.get(2));
        assertFalse(newestOrder().get("paid").getAsBoolean());

        // The approver returns the order id with the payer id PAYER-7, which the server then
        // stores on the order.
        PayPalCheckout.approver = orderId -> new ApprovalData(orderId, "PAYER-7");
        choose(openPicker("wallet"), "Paypal", PayChannelModel.getWalletChannel());
        await(() -> callbacks.size() == 4);
        assertEquals("onPaySuccess", callbacks.get(3));
        assertEquals(2, server.store().orders.size());
        assertEquals("PAYER-7", newestOrder().get("payerId").getAsString());
        assertTrue(newestOrder().get("paid").getAsBoolean());
    }

    @Test
    public void cashCardModeShowsTheServersItemsOfTheChosenChannelAndConfirmingOneOrdersIt() throws Exception {
        initFromServer(true);
        login();
        PayActivity picker = openPicker("cashcard");
        List<PayChannelModel> cashCard = PayChannelModel.getCashCardChannel();
        // Compared as sets, because only membership and not order is asserted for cash cards.
        assertEquals(new HashSet<>(Arrays.asList("PIN", "Mycard", "Codapay")), new HashSet<>(names(cashCard)));

        choose(picker, "Codapay", cashCard);
        AgentActivity agent = Robolectric.buildActivity(AgentActivity.class, nextStarted(picker)).setup().get();
        RecyclerView items = agent.findViewById(R.id.hl_rv_payTypes_sms);
        await(() -> items.getAdapter().getItemCount() > 0);
        // getChildAt(0) is null until the RecyclerView lays out the new items, and idling runs
        // those posted frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("60 gems by SMS", ((TextView) items.getChildAt(0).findViewById(R.id.hl_tv_pay_desc)).getText().toString());
        assertEquals(View.GONE, agent.findViewById(R.id.hl_rv_payTypes_card).getVisibility());

        items.getChildAt(0).performClick();
        // The first item opens a confirm dialog, and only its positive button places the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent page = nextStarted(agent);
        JsonObject order = newestOrder();
        assertEquals(Arrays.asList("codapay", "sms_60", "shortterm"), fields(order, "channel", "itemId", "payType"));
        assertEquals(order.get("purchaseUrl").getAsString(), page.getStringExtra("purchaseUrl"));

        // A picker started with no goods extras hides the goods message.
        PayActivity withoutExtras = Robolectric.buildActivity(PayActivity.class, new Intent(activity, PayActivity.class)).setup().get();
        assertEquals(View.GONE, withoutExtras.findViewById(R.id.hl_pay_include_goods_msg).getVisibility());
    }
    @Test
    public void onResumeConsumesAPurchaseLeftOwnedAndKeepsItForVerification() throws Exception {
        initGlobalFromCache();
        BillingClient store = BillingClient.newBuilder(activity).build();
        Purchase left = buyWithoutConsuming(store, "diamond_60");

        HLSdk.getApi().onResume(activity);
        // exists() is checked first because read throws when the file is missing.
        await(() -> orderFile().exists() && read(orderFile()).contains(left.getOriginalJson()));

        assertTrue(read(orderFile()).contains("||" + left.getOriginalJson() + "||" + left.getSignature()));
        assertEquals(Collections.emptyList(), ownedPurchases(store));
    }

    /** A paid purchase that nobody consumed, as when the game stopped right after paying. */
    private Purchase buyWithoutConsuming(BillingClient store, String productId) throws InterruptedException {
        // With seller set, launchBillingFlow yields a paid purchase through the listener. The
        // account id here names no order on the server.
        BillingClient.seller = PayJobsTest::paidPurchase;
        List<Purchase> bought = new ArrayList<>();
        store.setListener((result, purchases) -> bought.addAll(purchases));
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
        // Product details are queried first and the flow is launched from inside their callback.
        // details.get(0) throws if the product is unknown.
        store.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, details) -> store.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build()))
                        .setObfuscatedAccountId("order-of-a-former-run").build()));
        await(() -> !bought.isEmpty());
        return bought.get(0);
    }

    private List<Purchase> ownedPurchases(BillingClient store) throws InterruptedException {
        List<Purchase> owned = new ArrayList<>();
        // An empty purchase list cannot tell that the query answered, so a separate flag does.
        boolean[] answered = {false};
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    owned.addAll(purchases);
                    answered[0] = true;
                });
        await(() -> answered[0]);
        return owned;
    }

    /** The file of the purchases whose verification did not succeed yet. */
    private File orderFile() {
        // The file sits at the root of the app's external files directory and its name includes
        // the package name.
        return new File(activity.getExternalFilesDir(""), "order_file_" + activity.getPackageName() + ".dll");
    }

    private static String read(File file) {
        // IOException is wrapped as unchecked so read can be called inside await's BooleanSupplier
        // lambdas, which cannot throw checked exceptions.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
