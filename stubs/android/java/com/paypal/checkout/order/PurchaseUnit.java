/* Stand-in for the PayPal checkout SDK: see com.paypal.checkout.PayPalCheckout. */
package com.paypal.checkout.order;

public class PurchaseUnit {
    /**
     * Unlike the PayPal SDK's builder, this one drops the amount, reference id and description.
     */
    public static class Builder {
        public Builder amount(Amount amount) {
            return this;
        }

        public Builder referenceId(String referenceId) {
            return this;
        }

        public Builder description(String description) {
            return this;
        }

        public PurchaseUnit build() {
            return new PurchaseUnit();
        }
    }
}
