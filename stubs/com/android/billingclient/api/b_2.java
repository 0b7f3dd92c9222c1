// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, named b_2 by
// the code), not the real library. It connects at once and answers on the main looper. Every
// product asked about has one one-time offer at PRICE_MICROS in CURRENCY. A billing flow is unpaid
// (the user cancels) unless test code has set `paid`; then it buys the first product of the flow
// and keeps the purchase as owned until it is consumed. What it is asked is printed as "BILLING> ...".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import billing.BillingConnectionListener;
import billing.ConsumeListener;
import billing.ConsumeRequest;
import billing.ProductDetailsListener;
import billing.PurchaseUpdateListener;
import billing.PurchasesQueryListener;
import billing.PurchasesQueryParams;

public class b_2 {
    /** Only test code sets this: while true a billing flow is paid instead of cancelled. */
    public static boolean paid = false;
    public static final String CURRENCY = "USD";
    public static final long PRICE_MICROS = 990000L;

    /** Bought and not yet consumed, for every client (Play keeps them per account). */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final Context context;
    private final PurchaseUpdateListener listener;
    private boolean ready = false;

    private b_2(Context context, PurchaseUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** newBuilder */
    public static Builder e(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchaseUpdateListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** setListener */
        public Builder c(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases */
        public Builder b(f_2 params) {
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2(context, listener);
        }
    }

    /** startConnection */
    public void h(final BillingConnectionListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onSetupFinished(new e_2(0, "")));
    }

    /** isReady */
    public boolean c() {
        return ready;
    }

    /** isFeatureSupported */
    public e_2 b(String feature) {
        return new e_2(0, "");
    }

    /** queryProductDetailsAsync */
    public void f(h_2 params, final ProductDetailsListener detailsListener) {
        final List<g_2> details = new ArrayList<>();
        for (h_2.b_2 product : params.products) {
            details.add(new g_2(product.productId, new g_2.b_2(CURRENCY, PRICE_MICROS)));
        }
        System.out.println("BILLING> product details " + details);
        main.post(() -> detailsListener.onProductDetails(new e_2(0, ""), new i_2(details)));
    }

    /** launchBillingFlow */
    public e_2 d(Activity activity, d_2 params) {
        System.out.println("BILLING> billing flow " + params.products.get(0).details.c() + " for account "
                + params.obfuscatedAccountId + (paid ? ": paid" : ": unpaid (user canceled)"));
        if (!paid) {
            // The cancelled item comes back with the result: whose flow it was and for what.
            final List<Purchase> cancelled = new ArrayList<>();
            cancelled.add(new Purchase("", "", "", "", params.products.get(0).details.c(), 0, params.obfuscatedAccountId));
            main.post(() -> listener.onPurchasesUpdated(new e_2(1, "User canceled"), cancelled));
            return new e_2(0, "");
        }
        String productId = params.products.get(0).details.c();
        String token = UUID.randomUUID().toString();
        String orderId = "GPA." + UUID.randomUUID();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("quantity", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String originalJson = json.toString();
        final Purchase purchase = new Purchase(orderId, originalJson, sign(originalJson), token,
                productId, 1, params.obfuscatedAccountId);
        owned.add(purchase);
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new e_2(0, ""), purchases));
        return new e_2(0, "");
    }

    /** consumeAsync: OK and the purchase is no longer owned, or 8 (ITEM_NOT_OWNED). */
    public void a(ConsumeRequest params, final ConsumeListener consumeListener) {
        final String token = params.getPurchaseToken();
        int code = 8;
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().f().equals(token)) {
                it.remove();
                code = 0;
                break;
            }
        }
        final e_2 result = new e_2(code, "");
        System.out.println("BILLING> consume " + token + ": " + (code == 0 ? "consumed" : "not owned"));
        main.post(() -> consumeListener.onConsumeResponse(result, token));
    }

    /** queryPurchasesAsync */
    public void g(PurchasesQueryParams params, final PurchasesQueryListener queryListener) {
        final List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> queryListener.onPurchasesQueried(new e_2(0, ""), purchases));
    }

    /** The stand-in has no signing key: the signature is the Base64 SHA-256 of the purchase json. */
    private static String sign(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
