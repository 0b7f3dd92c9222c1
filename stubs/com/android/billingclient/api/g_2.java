// Stand-in for Google Play Billing's ProductDetails (named g_2 by the code; its
// OneTimePurchaseOfferDetails is g_2.b_2), not the real library.
package com.android.billingclient.api;

import java.util.Currency;
import java.util.Locale;

public class g_2 {
    private final String productId;
    private final b_2 offer;

    g_2(String productId, b_2 offer) {
        this.productId = productId;
        this.offer = offer;
    }

    /** getOneTimePurchaseOfferDetails */
    public b_2 a() {
        return offer;
    }

    /** getProductId */
    public String c() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='inapp', price='" + offer.a() + "'}";
    }

    /** OneTimePurchaseOfferDetails */
    public static class b_2 {
        private final String currencyCode;
        private final long priceMicros;

        b_2(String currencyCode, long priceMicros) {
            this.currencyCode = currencyCode;
            this.priceMicros = priceMicros;
        }

        /** getPriceCurrencyCode */
        public String d() {
            return currencyCode;
        }

        /** getPriceAmountMicros */
        public long c() {
            return priceMicros;
        }

        /** getFormattedPrice, e.g. "$0.99" */
        public String a() {
            // Builds a US-style price, always two decimals (990000 micros of USD gives $0.99),
            // unlike the library, which returns the formatted price Play supplies.
            return Currency.getInstance(currencyCode).getSymbol(Locale.US)
                    + String.format(Locale.US, "%.2f", priceMicros / 1000000D);
        }
    }
}
