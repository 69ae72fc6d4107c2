/* Stand-in for Google Play Billing: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    String obfuscatedAccountId;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        productDetailsParamsList = list;
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String accountId) {
        obfuscatedAccountId = accountId;
        return this;
    }

    /**
     * This stub's build checks nothing, unlike Play Billing, whose build throws when no product
     * details were set.
     */
    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails details) {
            productDetails = details;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
