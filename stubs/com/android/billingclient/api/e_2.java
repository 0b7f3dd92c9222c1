// Stand-in for Google Play Billing's BillingResult (named e_2 by the code), not the real library.
// Response codes used: 0 OK, 1 USER_CANCELED, 8 ITEM_NOT_OWNED.
package com.android.billingclient.api;

public class e_2 {
    private final int responseCode;
    private final String debugMessage;

    public e_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** getResponseCode */
    public int c() {
        return responseCode;
    }

    /** getDebugMessage */
    public String a() {
        return debugMessage;
    }
}
