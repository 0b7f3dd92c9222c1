/*
 * Keeps a per-product price table parsed from a JSON product list and drives purchases for the one
 * pay type it recognises, numbered 1. initProductList fills productPrices and, when at least one
 * product has a type-1 price, sets the loaded flag and hands those ids to the pay handler.
 * startPay then reads the price back from that table, records the attempt, and either places a
 * server order or asks the pay handler for product info first. Results come back through
 * handlePayResult and the closeTransparencyUi methods. All state lives in the lazily created
 * singleton.
 */
package pay.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import handler.ActivityResultHandler;

import account2.PlaceOrderPost;

import app.util.InflaterUtils;
import app.util.Logger;

import config.Constants;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import googlepay.FentezoApiFactory;
import googlepay.MCUtilsFactory;
import googlepay.PaymentInfo;

import fentezo.core.PayOrder;
import fentezo.core.PayRecordManager;
import fentezo.core.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    public static String logTag = "ExamplePay";

    private static PayManager instance;

    /**
     * Creates the single instance on the first call; every other method here reaches the shared
     * price table through it.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void onCreate(Activity activity) {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Changed only through setProductsLoaded; initProductList sets it true once a parse yields a
     * type-1 product, and nothing in this class sets it back to false.
     */
    private boolean productsLoaded = false;
    // productId -> (payType -> price)
    private Map productPrices = new HashMap();

    /**
     * A null list is skipped; an empty list would still be forwarded, though initProductList only
     * calls this with a non-empty one.
     */
    private void reportProductIds(ArrayList productIds) {
        if (productIds != null) {
            ActivityResultHandler.getInstance().getPayHandler().retryPendingPurchases(productIds);
        }
    }
    /**
     * Needs a non-null record listener for the product, because its value becomes the order
     * currency; startPay only calls this after checking for one. The reply is handled by
     * PlaceOrderPost's callback.
     */
    public void postPlaceOrder(PaymentInfo payRequest) {
        PayRecordManager.RecordOption listener = PayRecordManager.getInstance().getListener(payRequest.getProductId());
        // The default locale supplies both country and language, e.g. a device set to en_US sends
        // country "US" and lang_code "en".
        Locale locale = Locale.getDefault();

        PlaceOrderPost placeOrderPost = new PlaceOrderPost();
        placeOrderPost.setOpenId(SessionManager.getInstance().session.getUserId());
        // The pay type is fixed at 1 here, since this method takes no pay type of its own.
        placeOrderPost.setAccount(SessionManager.getInstance().session.getAccount())
                .setToken(SessionManager.getInstance().session.getToken())
                .setPrice(payRequest.getPrice())
                .setGameOrderId(payRequest.getGameOrderId())
                .setExtension(payRequest.getCallbackInfo())
                .setPayType(1)
                .setRegisterType(SessionManager.getInstance().session.getUserRegisterType())
                .setProductId(payRequest.getProductId())
                .setProductName(payRequest.getProductName())
                .setCountry(locale.getCountry())
                .setLangCode(locale.getLanguage())
                .setCurrency(listener.getValue())
                .setAdjust(ActivityResultHandler.getInstance().getChannel())
                .setGaid(MCUtilsFactory.getInstance().getDeviceInfo())
                .setPayRequest(payRequest);
        // Sent as 1 or 0 because the request writes it out with String.valueOf.
        if (MCUtilsFactory.getInstance().checkEmulator()) {
            placeOrderPost.setEmulator(1);
        } else {
            placeOrderPost.setEmulator(0);
        }
        placeOrderPost.post(FentezoApiFactory.getInstance().getCurrentActivity());
    }
    /**
     * Only type 1 has a completion hook; any other type does nothing. GooglePurchasePost's success
     * callback calls this on the UI thread after writing its success record.
     */
    public void handlePayResult(int payType) {
        if (payType == 1) {
            ActivityResultHandler.getInstance().getPayHandler().consumePurchase();
        }
    }

    /**
     * The request's price is overwritten from the product table first, so a product missing from
     * the parsed list gets price 0. The attempt is recorded under codeType1 before the type check,
     * so every call leaves a record. Returns true for type 1 whether or not an order or query
     * followed, false otherwise.
     */
    public boolean startPay(Activity activity, int payType, PaymentInfo payRequest) {
        payRequest.setPrice(getInstance().getPriceForProduct(payRequest.getProductId(), payType));
        PayOrder pi = new PayOrder();
        pi.copyFromUserInfo(payRequest);

        // A null listener sends the request to queryOrderProduct instead of postPlaceOrder, which
        // reads the listener's value as the currency.
        PayRecordManager.RecordOption listener = PayRecordManager.getInstance().getListener(payRequest.getProductId());
        PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType1, pi);

        if (payType == 1) {
            // If the pay handler reports the product as not ready, neither an order nor a query
            // happens, yet the method still returns true.
            if (ActivityResultHandler.getInstance().getPayHandler().checkPendingOrder(payRequest.getProductId())) {
                Logger.debug(logTag, "[支付流程]:向服务端要求下单google支付");
                if (listener != null) {
                    postPlaceOrder(payRequest);
                } else {
                    Logger.debug(logTag, "choosePayPlaceOrderPost: 需要请求商品信息");
                    ActivityResultHandler.getInstance().getPayHandler().queryOrderProduct(payRequest);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Matches case-sensitively; every unknown name maps to 0, which initProductList treats as
     * unrecognised. A null name throws NullPointerException.
     */
    public int payTypeOf(String payTypeName) {
        if (payTypeName.equals(PAYTYPENAME.TYPE_GOOGLE_PAY)) {
            return 1;
        }
        return 0;
    }
    /**
     * Inverse of payTypeOf for type 1; any other number, including 0, gives null.
     */
    public String payTypeName(int payType) {
        switch (payType) {
            case 1:
                return PAYTYPENAME.TYPE_GOOGLE_PAY;
            default:
                break;
        }
        return null;
    }

    public boolean isProductsLoaded() {
        return productsLoaded;
    }

    /**
     * Expects a JSON array of objects with a productId string and a prices object keyed by
     * pay-type name, e.g. [{"productId":"p1","prices":{"googlepay":99}}] yields productPrices {p1
     * -> {1 -> 99}} and the type-1 list [p1].
     */
    public void initProductList(Activity activity, String productData) {
        try {
            // Cleared before parsing, so a JSONException part-way leaves only the entries stored
            // before it, and the loaded flag and pay handler are left untouched in that case.
            productPrices.clear();
            JSONArray jarry = new JSONArray(productData);
            ArrayList googleProducts = new ArrayList();
            for(int j = 0; j < jarry.length(); ++j)
            {
                JSONObject jobj = jarry.getJSONObject(j);
                String productId = jobj.getString("productId");

                Map pay2price = new HashMap();
                JSONObject prices = jobj.getJSONObject("prices");

                boolean bHasGoogle = false;
                Iterator it = prices.keys();
                while (it.hasNext()) {
                    String payName = (String)it.next();
                    int payType = payTypeOf(payName);
                    if (payType != 0) {
                        // Prices are read as ints; a non-numeric value throws and aborts the rest
                        // of the list.
                        int payPrice = prices.getInt(payName);
                        pay2price.put(payType, payPrice);
                        if (payType == 1) {
                            bHasGoogle = true;
                        }
                    } else {
                        Logger.error(logTag, "initProductList 处理 productId:" + productId + ",收到的prices 类型:"  + payName + "无法辨认");
                    }
                }
                // Every product is stored, even one with no recognised price type (an empty map),
                // so getPriceForProduct later logs the per-type miss for it rather than the
                // unknown-product miss.
                productPrices.put(productId, pay2price);

                if (!bHasGoogle) {
                    continue;
                }

                googleProducts.add(productId);
            }

            // With no type-1 products the loaded flag keeps its old value and the pay handler is
            // not prepared. Otherwise the handler is prepared before the ids are sent to it and
            // reported.
            if (!googleProducts.isEmpty()) {
                setProductsLoaded(true);
                ActivityResultHandler.getInstance().getPayHandler().startBillingConnection(activity);
                sendProductList(payTypeName(1), googleProducts);
                reportProductIds(googleProducts);
            }
        } catch (JSONException e) {
            Logger.error(logTag, "initProductList failed");
            e.printStackTrace();
        }
    }
    /**
     * Converts the name back to a number, so only the type-1 name reaches queryProductDetails;
     * initProductList gets here by round-tripping through payTypeName(1).
     */
    public void sendProductList(String payTypeName, ArrayList productIds) {
        int payType = payTypeOf(payTypeName);
        if (payType == 1 && productIds != null) {
            ActivityResultHandler.getInstance().getPayHandler().queryProductDetails(productIds);
        }
    }

    /**
     * When the pay handler cannot show its UI for this request, a localized failure string is
     * looked up and the transparent activity is closed with code -3. Other pay types do nothing.
     */
    public void showPayUiError(Activity activity, int payType, PaymentInfo payrequest, PaymentInfo.PaymentCallback callback) {
        if (payType == 1) {
            boolean ret = ActivityResultHandler.getInstance().getPayHandler().toPay(payrequest);
            if (!ret) {
                String msg = InflaterUtils.getLocalizedString(activity,"PAY_SHOW_UI_FAILED");
                PayManager.getInstance().closeTransparencyUi(-3, msg);
            }
        }
    }

    /**
     * Finishes the live TransparencyActivity, if any, from a task posted to the current activity's
     * UI thread, so request callbacks can call this from any thread.
     */
    public void closeTransparencyUi(int code, String msg) {
        FentezoApiFactory.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransparencyActivity act = TransparencyActivity.instance;
                if(act != null) {
                    act.finish();
                }
            }
        });
    }

    /**
     * Follows the same UI-thread finish path as closeTransparencyUi.
     */
    public void closeTransparencyUiWithError(String productId, String accountId, int price) {
        FentezoApiFactory.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransparencyActivity act = TransparencyActivity.instance;
                if(act != null) {
                    act.finish();
                }
            }
        });
    }

    /**
     * Starts at most one TransparencyActivity: if an instance already exists the call does
     * nothing. The payment request is flattened into the extras next to the start type.
     */
    public void startTransparencyActivity(Activity activity, PaymentInfo payRequest) {
        if (TransparencyActivity.instance == null) {
            Intent intent = new Intent(activity, TransparencyActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("start", Constants.START_TYPE);
            payRequest.toBundle(bundle);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Looks up productId, then payType, in the two-level table; either miss logs and returns 0,
     * e.g. a product stored only with type 1 and asked for type 2 returns 0. The int payType is
     * autoboxed to Integer, matching the keys initProductList stored.
     */
    public int getPriceForProduct(String productId, int payType) {
        if (!productPrices.containsKey(productId)) {
            Logger.error(logTag, "getPriceForProduct productID is no price:" + productId);
            return 0;
        }
        Map pay2Price = (Map)productPrices.get(productId);
        if (!pay2Price.containsKey(payType)) {
            Logger.error(logTag, "getPriceForProduct productID:" + productId + ",payType:" +payType+" is not pirce");
            return 0;
        }
        return (int)pay2Price.get(payType);
    }

    public void onProductConsumed(String sku) {

    }
    public void onPurchaseFinished(String sku) {

    }
    public void onProductsLoaded(String productList) {

    }

    public void setProductsLoaded(boolean flag) {
        this.productsLoaded = flag;
    }

    /**
     * Holds the single pay-type name that payTypeOf and payTypeName map to and from 1.
     */
    private class PAYTYPENAME {
        private static final String TYPE_GOOGLE_PAY = "googlepay";
    }
}
