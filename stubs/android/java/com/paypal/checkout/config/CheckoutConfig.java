/* Stand-in for the PayPal checkout SDK: see com.paypal.checkout.PayPalCheckout. */
package com.paypal.checkout.config;

import android.app.Application;

import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.UserAction;

/** The stand-in reaches no PayPal server, so it needs none of these values. */
public class CheckoutConfig {
    public CheckoutConfig(Application application, String clientId, Environment environment, String returnUrl,
                          CurrencyCode currencyCode, UserAction userAction, PaymentButtonIntent paymentButtonIntent,
                          SettingsConfig settingsConfig) {
    }
}
