/*
 * Payment half of the SDK contract: Google purchases by product code and order ID, third-party
 * purchases with a server pay type, product lookups and a general pay entry, plus activity-result
 * and lifecycle forwarding.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;

import java.util.List;

public interface OverseaPay {
    /**
     * Shares its signature with OverseaLogin.init, so one implementation serves both.
     */
    void init(IHLSdk sdk,Activity context, LoginCallback callback);

    void googlePay(Activity activity, String googleCode, String orderId, PayCallback callback);

    void thirdPartyPay(final Activity context, GoodsInfo goodsInfo, String orderId, ServerPayType serverType, final PayCallback callback);

    void productInfo(Activity context, List<String> skProducts, ProductCallback productCallback);

    void pay(Activity context, GoodsInfo goodsInfo, boolean isProductPay, PayCallback callback);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onResume(Context context);

    void onDestroy(Context context);
}
