/*
 * Delivers queried product details as a list, or a failure message.
 */
package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.PayProduct;

import java.util.List;

public interface ProductCallback {
    void onProductInfo(List<PayProduct> products);

    void onFail(String msg);
}
