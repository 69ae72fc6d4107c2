/*
 * Stand-in for the PayPal checkout SDK (com.paypal.checkout), a billing service that cannot be had
 * here: only the members PayPalUtils calls. startCheckout throws until setConfig was called; then, on
 * the main looper, it runs the create-order callback (the order gets a new id) and the cancel
 * callback: it answers unpaid. Only test code sets an approver; then a checkout ends in the approve
 * callback with the approval the approver makes for the created order id. No checkout page is shown,
 * so order contents are not kept.
 */
package com.paypal.checkout;

import android.os.Handler;
import android.os.Looper;

import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.config.CheckoutConfig;
import com.paypal.checkout.order.Order;

import java.util.UUID;
import java.util.function.Function;

public class PayPalCheckout {

    private static CheckoutConfig config;
    private static OnApprove onApprove;
    private static OnCancel onCancel;
    /** Set by test code only: approves a checkout's order; none, and every checkout is cancelled. */
    public static Function<String, ApprovalData> approver;

    public static void setConfig(CheckoutConfig checkoutConfig) {
        config = checkoutConfig;
    }

    /** The stand-in meets no order errors, so onError is never called. */
    public static void registerCallbacks(OnApprove approve, OnCancel cancel, OnError error) {
        onApprove = approve;
        onCancel = cancel;
    }

    public static void startCheckout(CreateOrder createOrder) {
        if (config == null) {
            throw new IllegalStateException("PayPalCheckout.setConfig was not called");
        }
        new Handler(Looper.getMainLooper()).post(() -> createOrder.create(new CreateOrderActions()));
    }

    public interface CreateOrder {
        void create(CreateOrderActions actions);
    }

    public interface OnOrderCreated {
        void onCreated(String orderId);
    }

    public interface OnApprove {
        void onApprove(Approval approval);
    }

    public interface OnCancel {
        void onCancel();
    }

    public interface OnError {
        void onError(String errorInfo);
    }

    public static class CreateOrderActions {
        public void create(Order order, OnOrderCreated onOrderCreated) {
            String orderId = UUID.randomUUID().toString();
            onOrderCreated.onCreated(orderId);
            ApprovalData approval = approver == null ? null : approver.apply(orderId);
            if (approval == null) {
                onCancel.onCancel();
            } else {
                onApprove.onApprove(new Approval(approval));
            }
        }
    }

    public static class Approval {
        private final ApprovalData data;

        Approval(ApprovalData data) {
            this.data = data;
        }

        public ApprovalData getData() {
            return data;
        }
    }
}
