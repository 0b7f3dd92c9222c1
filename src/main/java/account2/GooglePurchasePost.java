/*
 * Sends purchase data and its signature to the server with the SDK order id and locale, device and
 * emulator details. Fields are filled with chained setters and transformParams writes the form
 * parameters. The callback records the outcome in PayRecordManager on the current activity's UI
 * thread: codeType7 with the ids on success, then PayManager.handlePayResult, or codeType8 with
 * the error on failure, then closing the transparent activity.
 */
package account2;

import android.app.Activity;

import app.util.Logger;

import googlepay.FentezoApiFactory;

import fentezo.core.ApiUrls;
import fentezo.core.PayOrder;
import fentezo.core.PayRecordManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import pay.manager.PayManager;

import request.BasePostRequest;
import request.BaseRequest;

public class GooglePurchasePost extends BasePostRequest {
    private static String TAG4 =  "PayPurhcaseGooglePost";
    public String dataSignature = "";
    public String purchaseData = "";
    /**
     * payType, orderId and productId are never sent; the callbacks copy them into PayOrder
     * records, and payType decides whether handlePayResult acts.
     */
    public int payType = 0;
    public String sdkOrderId = "";
    public String orderId = "";
    public String productId = "";
    public String currency = "";
    public String langCode ="";
    public String country = "";
    private int emulator = 0;
    private String adjust = null;
    private String gaid = null;

    public GooglePurchasePost() {
        requestHandler = new GooglePurchaseCallback();
        url = ApiUrls.getGooglePayUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map params, ArrayList keys) {
        // order_id is filled from sdkOrderId, not from orderId.
        keys.add("purchase_data");
        keys.add("data_signature");
        keys.add("order_id");
        return super.checkRequiredParams(params, keys);
    }

    @Override
    protected Map transformParams(Map params) {
        params.put("purchase_data", this.purchaseData);
        params.put("data_signature", this.dataSignature);
        params.put("order_id", this.sdkOrderId);

        params.put("country", this.country);
        params.put("currency", this.currency);
        params.put("lang_code", this.langCode);
        params.put("emulator", String.valueOf(this.emulator));
        // adjust is always sent, empty when unset; gaid is left out when null through the early
        // return.
        if(null == this.adjust) {
            params.put("adjust", "");
        } else {
            params.put("adjust", this.adjust);
        }
        if(null == this.gaid) {
            return params;
        }
        params.put("gaid", this.gaid);
        return params;
    }

    public GooglePurchasePost setAdjust(String adjust) {
        this.adjust = adjust;
        return this;
    }

    public GooglePurchasePost setCountry(String country) {
        this.country = country;
        return this;
    }

    public GooglePurchasePost setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public GooglePurchasePost setEmulator(int i) {
        this.emulator = i;
        return this;
    }

    public GooglePurchasePost setGaid(String gaid) {
        this.gaid = gaid;
        return this;
    }

    public GooglePurchasePost setLangCode(String langCode) {
        this.langCode = langCode;
        return this;
    }

    public GooglePurchasePost setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public GooglePurchasePost setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    public GooglePurchasePost setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public GooglePurchasePost setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     * Despite its parameter name this fills sdkOrderId, the value sent as order_id; setOrderId
     * fills the unsent orderId.
     */
    public GooglePurchasePost setSdkOrderId(String orderId) {
        this.sdkOrderId = orderId;
        return this;
    }

    public GooglePurchasePost setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
        return this;
    }

    private static class GooglePurchaseCallback extends BaseRequest {
        @Override
        protected void onFailure(final int code, final String msg) {
            final GooglePurchasePost post = (GooglePurchasePost) getPostRequest();
            final Activity context = FentezoApiFactory.getInstance().getCurrentActivity();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayOrder pi = new PayOrder();
                    pi.setSdkOrderId(post.sdkOrderId);
                    pi.setPayType(post.payType);
                    // The message has the form code-message, e.g. 403 and "bad signature" give
                    // "403-bad signature"; only the SDK order id and pay type are stored with it,
                    // no product or price.
                    pi.setMsg(String.format("%d-%s", code, msg));
                    PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType8, pi);
                    PayManager.getInstance().closeTransparencyUi(code, msg);
                }
            });
        }
        @Override
        protected boolean handleErrorCode(int iRetType, String msg) {
            return false;
        }
        @Override
        protected void onSuccess(JSONObject response) {
            Activity context = FentezoApiFactory.getInstance().getCurrentActivity();
            Logger.warn(TAG4, "PayPlaceOrderReqest success:"+response);
            // Captured as final so the posted Runnable can build the success record from the
            // request's ids.
            final GooglePurchasePost t = (GooglePurchasePost) getPostRequest();
            final Activity context1 = FentezoApiFactory.getInstance().getCurrentActivity();
            context1.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayOrder pi = new PayOrder();
                    pi.setProductId(t.productId);
                    pi.setOrderId(t.orderId);
                    pi.setSdkOrderId(t.sdkOrderId);
                    pi.setPayType(t.payType);
                    // Written before handlePayResult, so the record is already in PayRecordManager
                    // when the pay handler's onPayFinished runs for type 1.
                    PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType7, pi);
                    PayManager.getInstance().handlePayResult(t.payType);
                }
            });

        }
    }
}
