/* Stand-in for the PayPal checkout SDK: see com.paypal.checkout.PayPalCheckout. */
package com.paypal.checkout.approve;

public class ApprovalData {
    private final String orderId;
    private final String payerId;

    public ApprovalData(String orderId, String payerId) {
        this.orderId = orderId;
        this.payerId = payerId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayerId() {
        return payerId;
    }

    /** The stand-in keeps no payer details beyond the id. */
    public String getPayer() {
        return payerId;
    }

    /** The stand-in keeps no cart. */
    public Object getCart() {
        return null;
    }

    public String component1() {
        return orderId;
    }

    public String component2() {
        return payerId;
    }

    @Override
    public String toString() {
        return "ApprovalData(orderId=" + orderId + ", payerId=" + payerId + ")";
    }
}
