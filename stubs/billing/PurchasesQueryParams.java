// Stand-in for Google Play Billing's QueryPurchasesParams, under the name the code uses; not the
// real library. The stand-in has only one-time ("inapp") purchases, so the type is not kept.
package billing;

public class PurchasesQueryParams {
    private PurchasesQueryParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public PurchasesQueryParams build() {
            return new PurchasesQueryParams();
        }
    }
}
