/* Stand-in for Google Play Billing: see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONObject;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, JSONObject offer) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null here; Play Billing returns null for products without a one-time offer, such as
     * subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final JSONObject offer;

        OneTimePurchaseOfferDetails(JSONObject offer) {
            this.offer = offer;
        }

        public long getPriceAmountMicros() {
            return offer.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return offer.optString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return offer.optString("formattedPrice");
        }
    }
}
