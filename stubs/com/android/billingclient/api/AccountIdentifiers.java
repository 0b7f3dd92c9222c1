// Stand-in for Google Play Billing's AccountIdentifiers (what Purchase.a() returns), not the real
// library.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** getObfuscatedAccountId */
    public String a() {
        return obfuscatedAccountId;
    }
}
