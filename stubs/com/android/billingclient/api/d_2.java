// Stand-in for Google Play Billing's BillingFlowParams (named d_2 by the code; its
// ProductDetailsParams is d_2.b_2), not the real library. It carries the products of the flow and
// the obfuscated account id that the purchase hands back.
package com.android.billingclient.api;

import java.util.List;

public class d_2 {
    final List<b_2> products;
    final String obfuscatedAccountId;

    private d_2(List<b_2> products, String obfuscatedAccountId) {
        this.products = products;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;
        private String obfuscatedAccountId;

        private Builder() {
        }

        /** setProductDetailsParamsList */
        public Builder c(List<b_2> products) {
            this.products = products;
            return this;
        }

        /** setObfuscatedAccountId */
        public Builder b(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(products, obfuscatedAccountId);
        }
    }

    /** ProductDetailsParams */
    public static class b_2 {
        final g_2 details;

        private b_2(g_2 details) {
            this.details = details;
        }

        /** newBuilder */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private g_2 details;

            private Builder() {
            }

            /** setProductDetails */
            public Builder b(g_2 details) {
                this.details = details;
                return this;
            }

            /** build */
            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
