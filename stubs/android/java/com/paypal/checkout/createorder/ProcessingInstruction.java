/* Stand-in for the PayPal checkout SDK: see com.paypal.checkout.PayPalCheckout. */
package com.paypal.checkout.createorder;

public enum ProcessingInstruction {
    ORDER_SAVED_EXPLICITLY
}
