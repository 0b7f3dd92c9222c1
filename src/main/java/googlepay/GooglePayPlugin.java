/*
 * Runs Google sign-in and in-app purchases for one Activity through a billing client, and passes
 * results to PayManager, LoginManager and PayRecordManager. The constructor builds the sign-in
 * client and the billing client, registers itself as the purchase listener, and connects at once
 * only if PayManager already has its products loaded. While the connection is down, product-detail
 * and restore requests are parked in fields, and the setup listener replays them once setup
 * succeeds. A payment goes toPay → launchBillingFlow → onPurchasesUpdated → reportPurchase, which
 * sends the purchase to the server and keeps it in pendingPurchase. A later consumePurchase
 * consumes it and reports success. The static instance points to the most recently constructed
 * plugin, and many UI-thread posts go through its activity.
 */
package googlepay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fenrevo.paysdk.activity.TransparencyActivity;

import pay.manager.PayManager;

import app.util.Logger;

import app.util.InflaterUtils;

import fentezo.core.PayOrder;

import fentezo.core.PayRecordManager;

import app.login.LoginManager;

import config.Constants;

import handler.ActivityResultHandler;

import account2.GooglePurchasePost;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import billing.BillingConnectionListener;
import billing.ConsumeRequest;
import billing.ProductDetailsListener;
import billing.PurchaseUpdateListener;
import billing.PurchasesQueryListener;
import billing.PurchasesQueryParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayPlugin implements PurchaseUpdateListener {
    /**
     * Captured at construction and used for progress dialogs, UI-thread posts, the billing flow
     * and localized strings.
     */
    private Activity activity;
    /**
     * Stays null when the constructor finds no server id.
     */
    private GoogleSignInClient signInClient;
    private com.android.billingclient.api.b_2 billingClient;
    private int requestCode = 10001;
    /**
     * Product ids that reportPurchase has sent to the server and consumePurchase has not yet
     * removed, each mapped to true; checkPendingOrder looks here to decide whether a purchase must
     * be recovered.
     */
    private Map pendingProducts = new HashMap<String,Boolean>();
    /**
     * Holds the purchase most recently passed to reportPurchase until a successful consume clears
     * it; onPurchasesUpdated also reads it to attach details to failure records.
     */
    private Purchase pendingPurchase = null;
    /**
     * Set only by the setup listener on a code of 0 and cleared on disconnect; it gates every
     * query and the reconnect runnable.
     */
    private boolean billingConnected = false;
    /**
     * Stored by retryPendingPurchases so a restore asked for while disconnected runs after the
     * next successful setup; cleared once the query callback has processed it.
     */
    private ArrayList pendingRestoreIds = null;
    /**
     * Kept by queryProductDetails so the setup listener can repeat a detail query made before the
     * connection was ready; cleared when the detail callback runs.
     */
    private ArrayList pendingProductIds = null;
    /**
     * Overwritten by every constructor call, so code that uses instance.activity acts on the
     * newest plugin's Activity.
     */
    private static GooglePayPlugin instance;
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so delayed reconnects run on the UI thread whichever thread
     * scheduled them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long retryDelay = 1000; // reconnect delay in ms, grows after each retry
    /**
     * Schedules one reconnect attempt after the current delay, then grows the delay for the next
     * failure; each failed setup or disconnect calls it again, so attempts repeat until setup
     * succeeds.
     */
    private void retryBillingConnection() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("GooglePlugin", "retryBillingServiceConnectionWithExponentialBackoff");
                // Checked again when the runnable fires because a connection may have come up
                // while the attempt was waiting.
                if(billingConnected == false)
                    billingClient.h(billingStateListener);
            }
        }, retryDelay);
        // The delay grows fivefold per retry and is capped at 900000 ms: 1000, 5000, 25000,
        // 125000, 625000, then 900000 from then on.
        retryDelay = Math.min(retryDelay * 5, 900000);
    }
    /**
     * Shared by startBillingConnection and the retry runnable, so every connection attempt ends up
     * here.
     */
    BillingConnectionListener billingStateListener = new BillingConnectionListener() {
        @Override
        public void onSetupFinished(com.android.billingclient.api.e_2 billingResult) {
            if (billingResult != null) {
                Logger.warn("GooglePlugin", "onBillingSetupFinished getResponseCode：" + billingResult.c());
                // Only a code of 0 counts as a successful setup; any other non-null result
                // schedules another attempt.
                if (billingResult.c() == 0) {
                    billingConnected = true;
                    // Resets the backoff so that a later failure starts again from one second.
                    retryDelay = 1000;
                    // Replays a restore that was asked for while disconnected; that call clears
                    // the field once its query returns.
                    if(pendingRestoreIds != null)
                        retryPendingPurchases(pendingRestoreIds);
                    // Replays a detail query that was asked for before the connection was ready.
                    if(pendingProductIds != null){
                        Logger.warn("GooglePlugin", "onBillingSetupFinished , queryProductDetails");
                        queryProductDetails(pendingProductIds);
                    }
                }else {
                    retryBillingConnection();
                }
            } else {
                // With a null result nothing is retried and billingConnected keeps its previous
                // value.
                Logger.warn("GooglePlugin", "onBillingSetupFinished: 初始化google pay 成功是成功了取返回值异常");
            }
        }
        @Override
        public void onDisconnected() {
            Logger.warn("GooglePlugin", "onBillingServiceDisconnected: 初始化google pay失败");
            // Clearing the flag makes queryOrderProduct and queryProductDetails stop early and
            // lets the reconnect runnable act.
            billingConnected = false;
            retryBillingConnection();
        }
    };
    /**
     * The Activity becomes both this plugin's and the static instance's activity; sign-in is set
     * up only when a server id is configured.
     */
    public GooglePayPlugin(Activity activity) {
        this.activity = activity;
        instance = this;

        String serverClientId = FentezoSettings.getInstance().getGoogleServerId(activity);
        if(!TextUtils.isEmpty(serverClientId)) {
            // The id token is requested so that handleSignInResult can pass it on to the login
            // callback.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .build();
            instance.signInClient = GoogleSignIn.getClient(instance.activity, gso);
        }else{
            Logger.error("GooglePlugin","没有google id");
        }
        // c(this) registers this object as the purchase listener, so billing flow results arrive
        // in onPurchasesUpdated.
        billingClient = com.android.billingclient.api.b_2.e(activity)
                .c(this)
                .b(com.android.billingclient.api.f_2.c().b().a())
                .a();
        // When products are not loaded yet, the connection is left closed and must be started
        // later through startBillingConnection.
        if(PayManager.getInstance().isProductsLoaded() == true) {
            startBillingConnection(activity);
        }
    }

    /**
     * Runs on the UI thread of instance.activity but builds the dialog with the Activity passed
     * in; only one dialog is shown at a time.
     */
    private void showProgressDialog(Activity activity) {
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns when a dialog is already showing, so repeated sign-in requests do not
                // stack dialogs.
                if(progressDialog != null && progressDialog.isShowing() == true)
                    return;
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Server connection...");
                progressDialog.show();
            }
        });
    }

    /**
     * getResult throws ApiException when sign-in failed; the account must have an id and an id
     * token, while a missing email becomes an empty string and a missing name falls back to the
     * localized "gp_account" text.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String id = account.getId();
            if(id == null){
                Toast.makeText(instance.activity, "SignIn Fail. no id " , Toast.LENGTH_LONG).show();
                return ;
            }

            String idToken = account.getIdToken();
            if(idToken == null){
                Toast.makeText(instance.activity, "SignIn Fail. no idToken " , Toast.LENGTH_LONG).show();
                return ;
            }
            String email = account.getEmail();
            if(email ==  null)
                email = "";
            String name = account.getDisplayName();
            if(name == null || name.isEmpty() == true)
                name = InflaterUtils.getLocalizedString(FentezoApiFactory.getInstance().getCurrentActivity(),"gp_account");
            // Hands the result to the login callback tagged as a Google login.
            LoginManager.getInstance().callback.onSocialLogin(Constants.LOGIN_GOOGLE,id,idToken,email,name);
        } catch (ApiException e ) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("GooglePlugin", "handleSignInResult:error", e);
            // 12501: the user cancelled sign-in, no toast needed
            if(e.getStatusCode() != 12501) {
                // Any failure other than the cancel code shows its status code and message in a
                // long toast.
                Toast.makeText(instance.activity, "SignIn Fail Code:" + e.getStatusCode() + "," + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Records the order as codeType4 and then starts the purchase screen for one product, with the
     * order id passed into the flow parameters; the result is delivered later to
     * onPurchasesUpdated.
     */
    private void launchBillingFlow(final com.android.billingclient.api.g_2 skuDetails, final String orderId, final PaymentInfo paymentInfo) {
        Logger.debug("GooglePlugin", "拉起支付，使用v6 pay");
        PayOrder order = new PayOrder();
        order.copyFromUserInfo(paymentInfo);

        List<com.android.billingclient.api.d_2.b_2> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                com.android.billingclient.api.d_2.b_2.a()
                        .b(skuDetails)
                        .a()
        );
        // Recording comes before the launch, so the attempt is logged even when launching does not
        // succeed.
        PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType4, order);
        com.android.billingclient.api.d_2 billingFlowParams = com.android.billingclient.api.d_2.a()
                .c(productDetailsParamsList)
                .b(orderId).a();
        // Launch the billing flow
        billingClient.d(activity, billingFlowParams).c();


    }
    /**
     * When disconnected, records errorCode204, reports -8 on the UI thread and schedules a
     * reconnect. Otherwise it queries one product; on a match it caches the currency and calls
     * PayManager.postPlaceOrder; when no product with an offer matches, the payment fails with -3.
     */
    public void queryOrderProduct(final PaymentInfo paymentInfo){
        if(billingConnected == false){
            Logger.debug("GooglePlugin", "billclient 中断了");
            PayOrder order = new PayOrder();
            order.copyFromUserInfo(paymentInfo);
            order.setMsg("Blilclient disconnected");
            FentezoApiFactory.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayRecordManager.getInstance().recordPayment(PayRecordManager.errorCode204, order);
                    PayManager.getInstance().closeTransparencyUi(-8, "Blillclient disconnected");
                }
            });

            // Pay fails at once instead of waiting, and a reconnect is scheduled for the next
            // attempt.
            retryBillingConnection();
            return;
        }
        List<String> phyProds = new ArrayList<>();

        phyProds.add(paymentInfo.getProductId());
        com.android.billingclient.api.e_2 billingResult = billingClient.b("fff");
        // Only a code of 0 from b("fff") allows the query; any other code records errorCode205 and
        // reports -9 with a localized message.
        if (billingResult.c() == 0){
            Logger.warn("GooglePlugin", "pay v8 queryProductDetailsAsync");
            //支持新版本查询 Products Merchandise
            List<com.android.billingclient.api.h_2.b_2> products = new ArrayList<>();
            for(String s : phyProds) {
                products.add(com.android.billingclient.api.h_2.b_2.a()
                        .b(s).c("inapp").a());
            }
            com.android.billingclient.api.h_2 skuDetailsParams =
                    com.android.billingclient.api.h_2.a()
                            .b(products)
                            .a();
            billingClient.f(skuDetailsParams, (result, productDetailsList) -> {
                for(com.android.billingclient.api.g_2 skuDetails: (List<com.android.billingclient.api.g_2>) productDetailsList.a()) {
                    com.android.billingclient.api.g_2.b_2 offerDetails = skuDetails.a();
                    // Products without offer details are skipped, since currency comes from the
                    // offer.
                    if(offerDetails == null)
                        continue;
                    if (skuDetails.c().equals(paymentInfo.getProductId())) {
                        String currencyCode = offerDetails.d();
                        PayRecordManager.RecordOption option = new PayRecordManager.RecordOption();
                        option.setLabel(skuDetails.c());
                        option.setValue(currencyCode);
                        // The option is cached by product id so that reportPurchase can later
                        // attach the currency to the server post.
                        PayRecordManager.getInstance().addListener(option.getLabel(),option);
                        PayManager.getInstance().postPlaceOrder(paymentInfo);
                        return;
                    }
                }
                PayManager.getInstance().closeTransparencyUi(-3, "product querry sku is null");
            });
        } else{
            PayOrder order = new PayOrder();
            order.setMsg("无法查询商品信息");
            PayRecordManager.getInstance().recordPayment(PayRecordManager.errorCode205, order);
            String resString = InflaterUtils.getLocalizedString(FentezoApiFactory.getInstance().getCurrentActivity(), "Failed_to_fetch_product_details");
            PayManager.getInstance().closeTransparencyUi(-9, resString);
        }
    }
    /**
     * Stores the list before checking the connection, so a call made while disconnected is
     * replayed by the setup listener. When the query returns, the products are turned into a JSON
     * array for PayManager.onProductsLoaded, and the currency of each is cached.
     */
    public void queryProductDetails(ArrayList phys){
        pendingProductIds = phys;
        Logger.warn("GooglePlugin", "queryProductDetails mIsConnectedIAP:" + billingConnected);
        if(billingConnected == false)
            return;
        com.android.billingclient.api.e_2 billingResult = billingClient.b("fff");
        if (billingResult.c() == 0){
            Logger.warn("GooglePlugin", "pay v8 queryProductDetailsAsync");
            //支持新版本查询 Products Merchandise
            List<com.android.billingclient.api.h_2.b_2> products = new ArrayList<>();
            if(phys != null) {
                for(Object item : phys) {
                    // Each element must be a String product id; a null list produces a query with
                    // no products.
                    products.add(com.android.billingclient.api.h_2.b_2.a().b((String)item).c("inapp").a());

                }
            }
            com.android.billingclient.api.h_2 skuDetailsParams =
                    com.android.billingclient.api.h_2.a()
                            .b(products)
                            .a();
            billingClient.f(skuDetailsParams,new ProductDetailsListener() {
                @Override
                public void onProductDetails(com.android.billingclient.api.e_2 billingResult, com.android.billingclient.api.i_2 productDetailsList) {
                    JSONArray list = new JSONArray();
                    for(com.android.billingclient.api.g_2 skuDetails: (List<com.android.billingclient.api.g_2>) productDetailsList.a()) {
                        com.android.billingclient.api.g_2.b_2 offerDetails = skuDetails.a();
                        if(offerDetails == null)
                            continue;
                        JSONObject object = new JSONObject();
                        try {
                            object.put("productId", skuDetails.c());
                            object.put("countryCode", Locale.getDefault().getCountry());
                            String currencyCode = offerDetails.d();
                            object.put("currencyCode", currencyCode);
                            object.put("currencySymbol", Currency.getInstance(currencyCode).getSymbol());
                            // price is given in micros
                            double priceMicro = offerDetails.c();
                            object.put("price", String.format(Locale.US, "%.2f", priceMicro / 1000000D));
                            // The display text from a() is passed through unchanged, next to the
                            // computed numeric price.
                            object.put("showPrice",offerDetails.a());
                            list.put(object);
                            PayRecordManager.RecordOption option = new PayRecordManager.RecordOption();
                            option.setLabel(skuDetails.c());
                            option.setValue(currencyCode);
                            PayRecordManager.getInstance().addListener(option.getLabel(),option);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared whatever the result, so a later successful setup does not repeat
                    // this query.
                    pendingProductIds = null;
                    // When no product has offer details, onProductsLoaded is not called and only
                    // errorCode205 is recorded.
                    if(list.length() > 0) {
                        String sjson = list.toString();
                        PayManager.getInstance().onProductsLoaded(sjson);
                    } else{
                        PayOrder order = new PayOrder();
                        order.setMsg("初始化获取商品详情为空");
                        PayRecordManager.getInstance().recordPayment(PayRecordManager.errorCode205, order);
                    }


                }
            });
        }

    }
    public void signIn(Activity activity){
        if (signInClient == null) {
            Logger.error("GooglePlugin","没有google id");
            return;
        }
        // The request code must match the one checked in onActivityResult, which is where the
        // result is handled.
        activity.startActivityForResult(signInClient.getSignInIntent(), 983041);
        showProgressDialog(activity);
    }
    /**
     * Does nothing when already connected; the result of the attempt arrives in
     * billingStateListener.
     */
    public void startBillingConnection(Activity activity){
        if(billingConnected == false) {
            billingClient.h(billingStateListener);
        }
    }
    /**
     * Returns false only when c() reports the client is not ready, after recording codeType15. A
     * true return means success, failure or launch arrive through PayManager callbacks; an
     * unsupported product-details feature fails at once with -9.
     */
    public boolean toPay(final PaymentInfo paymentInfo){
        if(billingClient.c() == false){
            PayOrder order = new PayOrder();
            order.setMsg("billingClient未准备完成");
            PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType15,order);
            return false;
        }
        com.android.billingclient.api.e_2 billingResult = billingClient.b("fff");
        if (billingResult.c() == 0){
            //支持新版本查询 Products Merchandise
            List<com.android.billingclient.api.h_2.b_2> products = new ArrayList<>();
            products.add(com.android.billingclient.api.h_2.b_2.a().b(paymentInfo.getProductId()).c("inapp").a());
            com.android.billingclient.api.h_2 skuDetailsParams =
                    com.android.billingclient.api.h_2.a()
                            .b(products)
                            .a();
            billingClient.f(skuDetailsParams, new ProductDetailsListener() {
                @Override
                public void onProductDetails(com.android.billingclient.api.e_2 billingResult, com.android.billingclient.api.i_2 productDetailsList) {
                    List<com.android.billingclient.api.g_2> productDetails = productDetailsList.a();
                    Logger.error("GooglePlugin", "toPay v8 onProductDetailsResponse code = "+billingResult.c()+" ,  msg = "+billingResult.a()+" , skuDetailsList = "+productDetails);

                    // An empty result records codeType15 and fails the payment with -3.
                    if (productDetails.isEmpty()) {
                        PayOrder order = new PayOrder();
                        order.copyFromUserInfo(paymentInfo);
                        order.setMsg("querry sku list is empty");
                        PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType15,order);
                        PayManager.getInstance().closeTransparencyUi(-3,"querry sku list is empty");
                        return;
                    }
                    com.android.billingclient.api.g_2 targetSkuDetail = null;
                    // The loop goes through the whole list rather than stopping at the match, so
                    // the currency of every returned product is cached.
                    for (com.android.billingclient.api.g_2 skuDetails : productDetails) {
                        Logger.error("GooglePlugin", "onProductDetailsResponse skuDetails = "+skuDetails.toString());
                        if (paymentInfo.getProductId().equals(skuDetails.c()))
                            targetSkuDetail = skuDetails;
                        com.android.billingclient.api.g_2.b_2 offerDetails = skuDetails.a();
                        if (offerDetails != null) {
                            String countryCode = Locale.getDefault().getCountry();
                            String currencyCode = offerDetails.d();
                            Currency currency = Currency.getInstance(currencyCode);
                            PayRecordManager.RecordOption option = new PayRecordManager.RecordOption();
                            option.setLabel(skuDetails.c());
                            option.setValue(currencyCode);
                            PayRecordManager.getInstance().addListener(option.getLabel(),option);
                        }
                    }


                    // Only the product whose id matches the payment is launched; when none
                    // matches, the payment fails with -3.
                    if (targetSkuDetail != null) {
                        launchBillingFlow(targetSkuDetail, paymentInfo.getSdkOrderId(), paymentInfo);
                        return;
                    }
                    PayOrder order = new PayOrder();
                    order.copyFromUserInfo(paymentInfo);
                    order.setMsg("product querry sku is null");
                    PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType15,order);
                    PayManager.getInstance().closeTransparencyUi(-3,"product querry sku is null");
                }
            });
        } else {
            PayManager.getInstance().closeTransparencyUi(-9, InflaterUtils.getLocalizedString(activity, "Failed_to_fetch_product_details"));
        }
        return true;
    }

    /**
     * Handles only the sign-in request code and returns true for it, so a false return means the
     * caller should look for another handler.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 983041) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            // The dialog shown by signIn is closed only after the sign-in result has been handled.
            dismissProgressDialog();
            return true;

        }
        return false;
    }
    /**
     * Dismisses only while TransparencyActivity is alive and not finishing; it always clears the
     * field afterwards, so the next showProgressDialog builds a new dialog.
     */
    public void dismissProgressDialog(){
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TransparencyActivity.instance != null && !TransparencyActivity.instance.isFinishing() && progressDialog != null && progressDialog.isShowing() == true) {
                        progressDialog.dismiss();
                    }
                }
                catch (NullPointerException exception){
                    exception.printStackTrace();
                }
                progressDialog = null;
            }
        });
    }
    /**
     * Expects pendingPurchase to be set by reportPurchase; only a purchase whose e() is 1 is
     * consumed.
     */
    public void consumePurchase(){
        if(pendingPurchase.e() == 1){
            ConsumeRequest consumeParams =
                    ConsumeRequest.newBuilder()
                            .setPurchaseToken(pendingPurchase.f())
                            .build();

            GooglePayPlugin plugin = this;
            billingClient.a(consumeParams, (billingResult, s) -> {
                Logger.warn("GooglePlugin", "onConsumeResponse code = "+billingResult.c()+" ,  msg = "+billingResult.a()+" , purchaseToken = "+s);
                // On a failed consume, pendingPurchase and its pendingProducts entry are kept, so
                // checkPendingOrder can still recover it.
                if(billingResult.c() != 0) {
                    String resString = InflaterUtils.getLocalizedString(plugin.activity, "PAYMENT_CAN_NOT_BE_CONSUME");
                    PayManager.getInstance().closeTransparencyUi(-7, resString);
                    return;
                }
                String accountId = plugin.pendingPurchase.a().a();
                String productId = (String) plugin.pendingPurchase.d().get(0);
                // The product id is removed before success is reported, so checkPendingOrder lets
                // the same product be bought again.
                plugin.pendingProducts.remove(plugin.pendingPurchase.d().get(0));
                plugin.pendingPurchase = null;
                Logger.debug("GooglePlugin", "[支付流程]:订单消耗完成");
                // Success is reported with the price PayManager holds for this product.
                int code = PayManager.getInstance().getPriceForProduct(productId, 1);
                PayManager.getInstance().closeTransparencyUiWithError(productId,accountId,code);

            });
        }else {
            pendingPurchase.e();
        }
    }
    /**
     * Sends one purchase to the server and keeps it for a later consume; consumption does not
     * happen here. getItem is true on the recovery paths and is recorded as codeType6, while fresh
     * purchases are recorded as codeType5.
     */
    public void reportPurchase(Purchase purchase, String prodId, boolean getItem){

        // A purchase whose e() is 2 is not reported; the transparent Activity is just closed on
        // the UI thread.
        if(purchase.e() == 2){
            instance.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(TransparencyActivity.instance != null) {
                        TransparencyActivity.instance.finish();
                    }
                }
            });
            return;
        }
        // A null product id falls back to the purchase's first product, when it has one.
        if(prodId == null && purchase.d().isEmpty() == false)
            prodId = (String) purchase.d().get(0);
        Logger.debug("GooglePlugin", "[支付流程]:上报服务端支付成功");
        // Kept for consumePurchase; a later purchase passed through here replaces it.
        pendingPurchase = purchase;
        if(prodId != null)
            pendingProducts.put(prodId, Boolean.valueOf(true));

        String userid = purchase.a().a();

        PayOrder recordOrder = new PayOrder();

        recordOrder.setProductId(prodId);
        recordOrder.setOrderId(purchase.b());
        recordOrder.setUserId(userid);
        recordOrder.setPayType(1);
        // The time is stored in seconds, not milliseconds.
        recordOrder.setPayTime(System.currentTimeMillis() / 1000);
        if(getItem == true)
            PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType6, recordOrder);
        else
            PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType5, recordOrder);
        GooglePurchasePost post = new GooglePurchasePost();
        post.setPurchaseData(purchase.c()).setDataSignature(purchase.g())
        .setOrderId(recordOrder.getOrderId()).setProductId(recordOrder.getProductId()).setSdkOrderId(userid)
        .setAdjust(ActivityResultHandler.getInstance().getToken())
        .setGaid(MCUtilsFactory.getInstance().getDeviceInfo())
        .setPayType(1);
        Locale locale = Locale.getDefault();
        post.setCountry(locale.getCountry());
        post.setLangCode(locale.getLanguage());

        // The currency is known only if a detail query for this product ran earlier in this
        // process; without it the post carries no currency.
        PayRecordManager.RecordOption option = PayRecordManager.getInstance().getListener(recordOrder.getProductId());
        if(option != null)
            post.setCurrency(option.getValue());
        // The emulator flag is sent as 1 or 0.
        if(MCUtilsFactory.getInstance().checkEmulator() == true)
            post.setEmulator(1);
        else
            post.setEmulator(0);
        post.post(FentezoApiFactory.getInstance().getCurrentActivity());



    }
    /**
     * 一个消费商品服务器失败恢复
     * */
    public void retryPendingPurchases(ArrayList prods){
        // Stored before the connection check, so a call made while disconnected runs after the
        // next successful setup.
        pendingRestoreIds = prods;
        if(billingConnected == false)
            return;
        PurchasesQueryParams params = PurchasesQueryParams.newBuilder().setProductType("inapp").build();
        billingClient.g(params, new PurchasesQueryListener() {
            @Override
            public void onPurchasesQueried(com.android.billingclient.api.e_2 billingResult, List purchases) {
                // Reads the field rather than the argument, so a later call that replaced the list
                // decides which ids are processed.
                if(pendingRestoreIds == null)
                    return;
                // For each requested id, only the first owned purchase that contains it is
                // reported; ids with no purchase are skipped silently.
                for(String prod: (ArrayList<String>)pendingRestoreIds) {
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        if (purchase.d().contains(prod)) {
                            reportPurchase(purchase, prod, true);
                            break;
                        }
                    }
                }
                pendingRestoreIds = null;
            }
        });

    }
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.e_2 billingResult, List purchases) {
        Logger.debug("GooglePlugin","onPurchasesUpdated code = "+billingResult.c()+" ,  msg = "+billingResult.a());
        if (billingResult.c() == 0) {
            // A success with no purchase list records only codeType10 and notifies nobody.
            if (purchases == null) {
                PayOrder recordOrder = new PayOrder();
                recordOrder.setPayType(1);
                PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType10, recordOrder);
            }else {
                for(Purchase purchase: (List<Purchase>)purchases) {
                    Logger.warn("GooglePlugin", "onPurchasesUpdated ok-> purcahse:"+purchase.e());
                    reportPurchase(purchase , null, false);
                }
                PayOrder recordOrder = new PayOrder();
                recordOrder.setPayType(1);
                // codeType11 is recorded once after all purchases have been reported.
                PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType11, recordOrder);
            }
        }
        else if(billingResult.c() ==  7 ) {//已经拥有该商品
            Logger.debug("GooglePlugin", "[支付流程]:你拥有此物品，需要重新查询商品购买信息");
            PayOrder recordOrder = new PayOrder();
            recordOrder.setPayType(1);
            PayRecordManager.getInstance().recordPayment(PayRecordManager.errorCode203, recordOrder);
            // The item is already owned, so owned purchases are queried and the first one is
            // reported for recovery.
            PurchasesQueryParams params = PurchasesQueryParams.newBuilder().setProductType("inapp").build();
            billingClient.g(params, new PurchasesQueryListener() {
                @Override
                public void onPurchasesQueried(com.android.billingclient.api.e_2 billingResult, List purchases) {
                    for(Purchase purchase: (List<Purchase>)purchases){
                        String productId = (String)purchase.d().get(0);
                        if(purchase.d().contains(productId)) {
                            reportPurchase(purchase, productId, true);
                            return;
                        }
                    }
                    // When nothing is owned, only the transparent Activity is closed; no failure
                    // callback is sent.
                    Logger.debug("GooglePlugin", "[支付流程]:找不到任何商品");
                    instance.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(TransparencyActivity.instance != null) {
                                TransparencyActivity.instance.finish();
                            }
                        }
                    });
                }
            });
        }else if(billingResult.c() == 1){//用户取消支付
            // Each purchase in a cancel result is recorded separately, but the failure callback is
            // sent only once.
            if(purchases != null) {
                for (Purchase purchase : (List<Purchase>)purchases) {
                    PayOrder recordOrder = new PayOrder();
                    String userid = purchase.a().a();
                    recordOrder.setProductId((String)purchase.d().get(0));
                    recordOrder.setUserId(userid);
                    recordOrder.setPayType(1);
                    PayRecordManager.getInstance().recordPayment(PayRecordManager.codeTypeUserCancel, recordOrder);
                }
            }

            PayManager.getInstance().closeTransparencyUi(-7,"user canceled");
        }else {
            PayOrder recordOrder = new PayOrder();
            // The failure record borrows the product and user from the last reported purchase when
            // there is one.
            if(pendingPurchase != null){
                String userid = pendingPurchase.a().a();
                recordOrder.setProductId((String)pendingPurchase.d().get(0));
                recordOrder.setUserId(userid);
            }
            recordOrder.setPayType(1);
            // The message combines the numeric code and the result text, for example "6-some
            // text".
            recordOrder.setMsg(String.format("%d-%s", billingResult.c(), billingResult.a()));
            PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType9, recordOrder);
            PayManager.getInstance().closeTransparencyUi(-7,"google pay failured");
        }
    }

    /**
     * Returns true when the id has no unconsumed report, so the caller may go on with a new
     * payment. Otherwise it returns false and starts recovery: the matching owned purchase is
     * reported again, or the id is dropped and the payment fails with -4.
     */
    public boolean checkPendingOrder(final String orderId) {
        if(pendingProducts.containsKey(orderId) == true) {
            Logger.debug("GooglePlugin", "[支付流程]:该商品id上次掉单,需要补单处理");
            PurchasesQueryParams params = PurchasesQueryParams.newBuilder().setProductType("inapp").build();
            billingClient.g(params, new PurchasesQueryListener() {

                @Override
                public void onPurchasesQueried(com.android.billingclient.api.e_2 billingResult, List purchases) {
                    for(Purchase purchase: (List<Purchase>)purchases){
                        if(purchase.d().contains(orderId)) {
                            reportPurchase(purchase, orderId, true);
                            return;
                        }
                    }
                    Logger.debug("GooglePlugin", "[支付流程]:找不到补单");
                    // Removing the id means the next call with the same id returns true and lets a
                    // new payment go ahead.
                    pendingProducts.remove(orderId);
                    String resString = InflaterUtils.getLocalizedString(activity,"Failed_to_order_product");
                    PayManager.getInstance().closeTransparencyUi(-4, resString);
                }
            });
            return false;
        }
        return true;
    }
}
