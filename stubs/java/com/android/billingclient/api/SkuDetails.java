// Stand-in for Google Play Billing's SkuDetails: one store listing, its SKU id and its formatted price.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;

public class SkuDetails {
    /** The stand-in store's price for a subscription: 1.99 US dollars, formatted for the default locale. */
    static final String STORE_PRICE = formatPrice(1.99, "USD");

    private final String sku;
    private final String originalPrice;

    SkuDetails(String sku, String originalPrice) {
        this.sku = sku;
        this.originalPrice = originalPrice;
    }

    private static String formatPrice(double amount, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(amount);
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
