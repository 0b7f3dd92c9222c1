// Stand-in for Google Play Billing's QueryProductDetailsParams (named h_2 by the code; its Product
// is h_2.b_2), not the real library. The stand-in has only one-time ("inapp") products, so the
// product type is not kept.
package com.android.billingclient.api;

import java.util.List;

public class h_2 {
    final List<b_2> products;

    private h_2(List<b_2> products) {
        this.products = products;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        private Builder() {
        }

        /** setProductList */
        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        /** build */
        public h_2 a() {
            return new h_2(products);
        }
    }

    /** Product */
    public static class b_2 {
        final String productId;

        private b_2(String productId) {
            this.productId = productId;
        }

        /** newBuilder */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;

            private Builder() {
            }

            /** setProductId */
            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /** setProductType */
            public Builder c(String productType) {
                return this;
            }

            /** build */
            public b_2 a() {
                return new b_2(productId);
            }
        }
    }
}
