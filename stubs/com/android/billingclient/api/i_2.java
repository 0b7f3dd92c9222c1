// Stand-in for Google Play Billing's QueryProductDetailsResult (named i_2 by the code), not the
// real library.
package com.android.billingclient.api;

import java.util.List;

public class i_2 {
    private final List<g_2> productDetailsList;

    i_2(List<g_2> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    /** getProductDetailsList */
    public List<g_2> a() {
        return productDetailsList;
    }
}
