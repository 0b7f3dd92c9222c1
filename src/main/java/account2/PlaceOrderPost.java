/*
 * Builds the server request that creates a payment order from session identity, product, price,
 * locale, device and emulator details, and handles its reply. Callers fill it through chained
 * setters, as PayManager.postPlaceOrder does; checkRequiredParams and transformParams are the
 * BasePostRequest overrides that name the required keys and fill the parameter map. On success the
 * reply and this request go to FacebookLoginHelper.handleOrderResponse; on failure the attempt is
 * recorded under codeType9 and the transparent activity is closed.
 */
package account2;

import app.login.FacebookLoginHelper;

import app.util.Logger;

import googlepay.PaymentInfo;

import fentezo.core.ApiUrls;
import fentezo.core.PayOrder;
import fentezo.core.PayRecordManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import pay.manager.PayManager;

import request.BasePostRequest;
import request.BaseRequest;

public class PlaceOrderPost extends BasePostRequest {
    private static String TAG2 =  "PayPlaceOrderPost";
    /**
     * Defaults are zero or empty strings, so transformParams writes no null for these fields
     * unless a setter passes one.
     */
    public int price = 0;
    public String gameOrderId = "";
    public String extension = "";
    public int payType = 0;
    public String productId = "";
    public String productName = "";
    public String currency = "";
    public String langCode ="";
    public String country = "";
    /**
     * Never sent as a parameter; it travels with the request object that the callbacks fetch
     * through getPostRequest.
     */
    public PaymentInfo payRequest = null;
    private int emulator = 0;
    private String adjust = null;
    private String gaid = null;

    public PlaceOrderPost() {
        requestHandler = new PlaceOrderCallback();
        url = ApiUrls.getGenerateUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map params, ArrayList keys) {
        // Appends this request's mandatory keys before delegating, so the base check runs with
        // them included.
        keys.add("account");
        keys.add("openid");
        keys.add("token");
        keys.add("register_type");
        keys.add("UID");
        keys.add("price");
        keys.add("game_orderId");
        keys.add("extension");
        keys.add("pay_type");
        keys.add("product_id");
        return super.checkRequiredParams(params, keys);
    }


    @Override
    protected Map transformParams(Map params) {
        // Numbers are written as decimal strings, e.g. price 99 becomes "99". adjust is always
        // present, empty when unset, while gaid is left out entirely when null.
        params.put("price", String.valueOf(this.price));
        params.put("game_orderId", this.gameOrderId);
        params.put("extension", this.extension);
        params.put("pay_type", String.valueOf(this.payType));
        params.put("product_id", this.productId);

        params.put("account", this.account);
        params.put("product_name", this.productName);
        params.put("country", this.country);
        params.put("currency", this.currency);
        params.put("lang_code", this.langCode);
        params.put("emulator", String.valueOf(this.emulator));
        if(null == this.adjust) {
            params.put("adjust", "");
        } else {
            params.put("adjust", this.adjust);
        }
        if(null != this.gaid) {
            params.put("gaid", this.gaid);
        }
        params.put("register_type", String.valueOf(this.registerType));
        return params;
    }

    public PlaceOrderPost setAdjust(String adjust) {
        this.adjust = adjust;
        return this;
    }

    public PlaceOrderPost setCountry(String country) {
        this.country = country;
        return this;
    }

    public PlaceOrderPost setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PlaceOrderPost setEmulator(int i) {
        this.emulator = i;
        return this;
    }

    public PlaceOrderPost setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public PlaceOrderPost setGaid(String gaid) {
        this.gaid = gaid;
        return this;
    }

    public PlaceOrderPost setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
        return this;
    }

    public PlaceOrderPost setLangCode(String langCode) {
        this.langCode = langCode;
        return this;
    }


    /**
     * Sets an inherited field rather than one declared here, as setToken, setAccount and
     * setRegisterType also do.
     */
    public PlaceOrderPost setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public PlaceOrderPost setPayRequest(PaymentInfo payRequest) {
        this.payRequest = payRequest;
        return this;
    }

    public PlaceOrderPost setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public PlaceOrderPost setPrice(int price) {
        this.price = price;
        return this;
    }

    public PlaceOrderPost setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PlaceOrderPost setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public PlaceOrderPost setToken(String token) {
        this.token = token;
        return this;
    }

    public PlaceOrderPost setAccount(String account) {
        this.account = account;
        return this;
    }

    public PlaceOrderPost setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    /**
     * Holds no reference to the request; it fetches it through getPostRequest and casts it back to
     * PlaceOrderPost.
     */
    private static class PlaceOrderCallback extends BaseRequest {
        @Override
        protected void onFailure(int error_code, String error_msg) {
            PlaceOrderPost placeOrderPost = (PlaceOrderPost) getPostRequest();
            PayOrder pi = new PayOrder();
            pi.setProductId(placeOrderPost.productId);
            pi.setPayType(placeOrderPost.payType);
            pi.setGameOrderId(placeOrderPost.gameOrderId);
            pi.setPrice(placeOrderPost.price);
            pi.setMsg(String.format("%d-%s", error_code, error_msg));
            PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType9, pi);
            PayManager.getInstance().closeTransparencyUi(error_code, error_msg);
        }
        @Override
        protected boolean handleErrorCode(int iRetType, String msg) {
            return false;
        }
        @Override
        protected void onSuccess(JSONObject response) {
            Logger.warn(TAG2, "PayPlaceOrderReqest success:"+response);
            PlaceOrderPost placeOrderPost = (PlaceOrderPost) getPostRequest();
            FacebookLoginHelper.getInstance().handleOrderResponse(placeOrderPost, response);
        }
    }
}
