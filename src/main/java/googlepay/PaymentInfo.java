/*
 * Carries one purchase's product, order, price and callback data. It round-trips through an
 * Android Bundle using the same six keys in both directions, so a payment can be rebuilt wherever
 * that bundle arrives.
 */
package googlepay;

import android.os.Bundle;

public class PaymentInfo {
    public PaymentInfo() {

    }

    /**
     * Missing keys fall back to empty strings and a price of 0, the same values the fields start
     * with.
     */
    public PaymentInfo(Bundle bundle) {
        this.productId = bundle.getString("productId", "");
        this.sdkOrderId = bundle.getString("sdkOrderId", "");
        this.gameOrderId = bundle.getString("gameOrderId", "");
        this.price = bundle.getInt("price", 0);
        this.productName = bundle.getString("productName", "");
        this.callbackInfo = bundle.getString("callbackInfo", "");
    }

    private String productId = "";
    private String gameOrderId = "";
    /**
     * A plain int; this code states no unit for it.
     */
    private int price = 0;
    private String productName = "";
    private String callbackInfo = "";
    private String sdkOrderId = "";

    /**
     * Writes into the caller's bundle instead of creating one. Its keys must stay in step with the
     * Bundle constructor, or values are lost on the way back.
     */
    public void toBundle(Bundle bundle) {
        bundle.putString("productId", this.productId);
        bundle.putString("gameOrderId", this.gameOrderId);
        bundle.putString("sdkOrderId", this.sdkOrderId);
        bundle.putInt("price", this.price);
        bundle.putString("productName", this.productName);
        bundle.putString("callbackInfo", this.callbackInfo);
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public int getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setCallbackInfo(String info) {
        this.callbackInfo = info;
    }

    public void setGameOrderId(String orderId) {
        this.gameOrderId = orderId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String name) {
        this.productName = name;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    /**
     * Declares no methods.
     */
    public interface PaymentCallback {
    }
}
