// Stand-in for Google Play Billing's Purchase (the code calls its members by their obfuscated
// names), not the real library. The billing stand-in (b_2) makes one when a flow is paid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    private final String productId;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String orderId, String originalJson, String signature, String purchaseToken,
             String productId, int purchaseState, String obfuscatedAccountId) {
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    /** getAccountIdentifiers */
    public AccountIdentifiers a() {
        return accountIdentifiers;
    }

    /** getOrderId */
    public String b() {
        return orderId;
    }

    /** getOriginalJson */
    public String c() {
        return originalJson;
    }

    /** getProducts */
    public List<String> d() {
        return Collections.singletonList(productId);
    }

    /** getPurchaseState: 1 PURCHASED, 2 PENDING */
    public int e() {
        return purchaseState;
    }

    /** getPurchaseToken */
    public String f() {
        return purchaseToken;
    }

    /** getSignature */
    public String g() {
        return signature;
    }
}
