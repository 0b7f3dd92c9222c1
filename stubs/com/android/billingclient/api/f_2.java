// Stand-in for Google Play Billing's PendingPurchasesParams (named f_2 by the code), not the real
// library. The billing stand-in accepts it and needs nothing from it.
package com.android.billingclient.api;

public class f_2 {
    private f_2() {
    }

    /** newBuilder */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        /** enableOneTimeProducts */
        public Builder b() {
            return this;
        }

        /** build */
        public f_2 a() {
            return new f_2();
        }
    }
}
