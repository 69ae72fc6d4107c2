/* Stand-in for the PayPal checkout SDK: see com.paypal.checkout.PayPalCheckout. */
package com.paypal.checkout.config;

public class SettingsConfig {
    public SettingsConfig(boolean loggingEnabled, boolean showWebCheckout) {
    }
}
