/* Stand-in for the PayPal checkout SDK: see com.paypal.checkout.PayPalCheckout. */
package com.paypal.checkout.order;

import com.paypal.checkout.createorder.OrderIntent;
import com.paypal.checkout.createorder.ProcessingInstruction;

import java.util.List;

public class Order {
    /**
     * Unlike the PayPal SDK's Order, this one keeps none of its arguments.
     */
    public Order(OrderIntent intent, AppContext appContext, List<PurchaseUnit> purchaseUnits,
                 ProcessingInstruction processingInstruction) {
    }
}
