package com.belrevex.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.module.googlepay.GooglePayImp;
import com.belrevex.overseas.sdk.pay.OverseaPayImp;
import com.belrevex.overseas.sdk.util.AccessHttpService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay jobs that need neither a login nor the server: product info and the purchase re-query on
 * onResume, against the billing stand-in's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends SdkTestSupport {

    @Before
    public void freshPayState() throws Exception {
        setStatic(OverseaPayImp.class, "imp", null);
        setStatic(GooglePayImp.class, "billingClient", null);
        setStatic(GooglePayImp.class, "canPay", false);
        setStatic(GooglePayImp.class, "payCallback", null);
        setStatic(GooglePayImp.class, "mCallbackInfo", null);
    }

    @After
    public void unpaid() {
        BillingClient.payForTests(false);
    }

    @Test
    public void productInfoGivesTheCataloguePricesAndSetsTheCurrencyHeader() {
        initGlobalFromCache();
        List<PayProduct> products = new ArrayList<>();

        HLSdk.getApi().productInfo(activity, Arrays.asList("diamond_300", "no_such_item", "diamond_60"), new ProductCallback() {
            @Override
            public void onProductInfo(List<PayProduct> list) {
                products.addAll(list);
            }

            @Override
            public void onFail(String msg) {
                fail(msg);
            }
        });
        idleUntil(() -> !products.isEmpty());

        assertEquals(2, products.size());
        assertEquals("diamond_300", products.get(0).getItemId());
        assertEquals("499", products.get(0).getPrice());
        assertEquals("USD", products.get(0).getPriceLocal());
        assertEquals("$4.99", products.get(0).getPriceTag());
        assertEquals("99", products.get(1).getPrice());
        assertEquals("USD", AccessHttpService.getHeaders().get("currencyCode"));
    }

    @Test
    public void onResumeConsumesAPurchaseLeftOwnedAndKeepsItForVerification() throws Exception {
        initGlobalFromCache();
        BillingClient store = BillingClient.newBuilder(activity).build();
        Purchase left = buyWithoutConsuming(store, "diamond_60");
        File orderFile = new File(activity.getExternalFilesDir(""), "order_file_" + activity.getPackageName() + ".dll");

        HLSdk.getApi().onResume(activity);
        idleUntil(() -> orderFile.exists() && read(orderFile).contains(left.getOriginalJson()));

        assertTrue(read(orderFile).contains("||" + left.getOriginalJson() + "||" + left.getSignature()));
        assertEquals(Collections.emptyList(), ownedPurchases(store));
    }

    /** A paid purchase that nobody consumed, as when the game stopped right after paying. */
    private Purchase buyWithoutConsuming(BillingClient store, String productId) {
        BillingClient.payForTests(true);
        List<Purchase> bought = new ArrayList<>();
        store.setListener((result, purchases) -> bought.addAll(purchases));
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
        store.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, details) -> store.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build()))
                        .setObfuscatedAccountId("order-of-a-former-run").build()));
        idleUntil(() -> !bought.isEmpty());
        return bought.get(0);
    }

    private List<Purchase> ownedPurchases(BillingClient store) {
        List<Purchase> owned = new ArrayList<>();
        boolean[] answered = {false};
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    owned.addAll(purchases);
                    answered[0] = true;
                });
        idleUntil(() -> answered[0]);
        return owned;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
