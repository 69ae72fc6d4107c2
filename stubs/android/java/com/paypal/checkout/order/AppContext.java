/* Stand-in for the PayPal checkout SDK: see com.paypal.checkout.PayPalCheckout. */
package com.paypal.checkout.order;

import com.paypal.checkout.createorder.UserAction;

public class AppContext {
    public static class Builder {
        public Builder userAction(UserAction userAction) {
            return this;
        }

        public AppContext build() {
            return new AppContext();
        }
    }
}
