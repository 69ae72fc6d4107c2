/* Stand-in for Google Play Billing: see BillingClient. */
package com.android.billingclient.api;

/** The stand-in's purchases are all in-app ones, so the type is not kept. */
public class QueryPurchasesParams {
    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
