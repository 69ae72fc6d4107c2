/* Stand-in for Google Play Billing: see BillingClient. */
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    /**
     * Unlike Play Billing, no missing-token check.
     */
    public ConsumeParams build() {
        return this;
    }
}
