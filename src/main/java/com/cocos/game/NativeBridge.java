/*
 * Receives commands from the game script as JSON strings, runs the handler method whose name
 * matches the "cmd" field, and returns that handler's string result. callFunc parses the JSON, and
 * _ex_func looks the command up in a map filled by init and invokes it by reflection on the single
 * shared instance; any failure along the way yields an empty string. Handlers return device and
 * client details, pass login, payment and account actions to FentezoApiFactory, and send analytics
 * and report data to the tracking managers. Callbacks registered in sdkInit send results back the
 * other way as JSON commands through BridgeUtil. init must run before any command is dispatched,
 * because it fills the map and stores the activity that most handlers use.
 */
package com.cocos.game;

import googlepay.FentezoApiFactory;
import googlepay.MCUtilsFactory;
import googlepay.PaymentInfo;
import googlepay.UserInfo;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.cocos.lib.CocosEditBoxActivity;
import com.cocos.lib.GlobalObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.manager.log.ReportManager;
import com.manager.log.TrackConst;
import com.manager.log.TrackManager;
import com.manager.log.WebviewActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import model.PlayerModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class NativeBridge {

    /**
     * Passed to BridgeUtil.RegisterMethods as the class to reflect on, so it must match this
     * class's package and name or no command is found.
     */
    private static final String FULLCLASS = "com.cocos.game.NativeBridge";
    /**
     * Created on the first getInstance call, so every caller shares the same method map and
     * activity.
     */
    private static NativeBridge mInstance = null;

    private AppActivity _appActivity;
    private static String script_key = "";
    /**
     * Command name to handler method; filled by init and read by _ex_func. A cmd that is not a key
     * is logged and answered with "".
     */
    private Map<String, Method> methods = new HashMap<>();

    private void enterCheck(String param){

    }
    /**
     * Returns "" when the JSON is malformed or anything is thrown, so the script cannot tell a
     * failure from an empty answer. For example, {"cmd":"getChannelId"} returns "2".
     */
    public static String callFunc(String action) {
        String ret = "";
        try {
            JSONObject object = new JSONObject(action);
            BridgeUtil.log("js callnative:" + action);
            ret = NativeBridge.getInstance()._ex_func(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Throwable e){
        }

        return ret;
    }

    public static String getEncryptPwd() {
        return script_key;
    }

    /**
     * Handlers are invoked with the whole JSON object and their result is cast to String. A
     * missing "cmd" ends in the JSONException branch. An exception thrown inside a handler arrives
     * wrapped by reflection and is caught and printed by the Throwable branch, so the result stays "".
     */
    private String _ex_func(JSONObject param) {
        String ret = "";
        try {
            String cmd = param.getString("cmd");
            if (!methods.containsKey(cmd)) {
                BridgeUtil.log(cmd + "  func  not found  in native");
                return ret;
            }
            Method method = methods.get(cmd);
            ret = (String) method.invoke(this, param);
            BridgeUtil.log(cmd + "  right ret:" + ret);

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Lazily creates the instance on first use and returns that same object on every later call.
     */
    public static NativeBridge getInstance() {
        if (mInstance == null) {
            mInstance = new NativeBridge();
        }
        return mInstance;
    }

    /**
     * Must run before callFunc is used, since the handlers rely on both the map and the activity
     * stored here.
     */
    public void init(AppActivity activity) {
        _appActivity = activity;
        // Command methods are looked up by name via reflection
        BridgeUtil.RegisterMethods(methods, FULLCLASS);
    }


    private void onComplianceFail(){
        _appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Stores the view scale factors in GlobalObject, where setEditBoxOffsetY later reads scaleY. A
     * missing key becomes a RuntimeException, which the reflective dispatch then swallows.
     */
    private void onGameInit(JSONObject param) {
        try {
            BridgeUtil.log(param.toString());
            double viewScaleX =param.getDouble("viewScaleX");
            double viewScaleY = param.getDouble("viewScaleY");
            GlobalObject.scaleX = viewScaleX;
            GlobalObject.scaleY = viewScaleY;

            BridgeUtil.log("viewY:" + viewScaleX);
            BridgeUtil.log("viewX:" + viewScaleY);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }


    String native_log(JSONObject param) {
        return "";
    }

    /**
     * Called by the script at startup, so the scale factors are set before any edit box offset is
     * converted.
     */
    String startApp(JSONObject param) {
        onGameInit(param);
        return "";
    }

    /**
     * These handlers return fixed values and ignore the incoming parameters.
     */
    String getChannelId(JSONObject param) {
        return ClientInfo.CHANNEL_ID;
    }

    String getPackId(JSONObject param) {
        return ClientInfo.PACK_ID;
    }

    String getClientType(JSONObject param) {
        return ClientInfo.CLIENT_TYPE;
    }

    String getShellUrl(JSONObject param) {
        return "https://account.example";
    }

    String getRootUrl(JSONObject param) {
        return "";
    }

    String getOSVersion(JSONObject param) {
        return ClientInfo.getInstance().getOSVersion();
    }

    String getPackageName(JSONObject param) {
        return ClientInfo.getInstance().getPackageName();
    }

    String getVersionCode(JSONObject param) {
        return String.valueOf(ClientInfo.getInstance().getVersionCode());
    }

    String getDeviceName(JSONObject param) {
        return ClientInfo.getInstance().getDeviceName();
    }

    String getDeviceModel(JSONObject param) {
        return MCUtilsFactory.getInstance().getDeviceModel();
    }

    String getSysLanguage(JSONObject param) {
        return ClientInfo.getInstance().getSysLanguage();
    }

    String getSafeInsetTop(JSONObject param) {
        return ClientInfo.getInstance().getSafeInsetTop();
    }

    /**
     * Reads buildVersion from the version info of the activity held by GlobalObject and returns it
     * as a decimal string.
     */
    String getBVersion(JSONObject param) {
        int version = AppUtils.getVersionInfo(GlobalObject.getActivity()).buildVersion;
        return String.valueOf(version);
    }

    String getNetType(JSONObject param) {
        return "";
    }

    String getOSType(JSONObject param) {
        return MCUtilsFactory.getInstance().getAndroidVersion();
    }

    String getTestIdx(JSONObject param) {
        return ClientInfo.TEST_Index;
    }

    String getNetOperator(JSONObject param) {
        return MCUtilsFactory.getInstance().getOperatorName(_appActivity);
    }

    String addIgnoreErrorTag(JSONObject param) {

        return "";
    }

    String toConsume(JSONObject param) {

        return "";
    }

    String checkPurchase(JSONObject param) {
        return "";
    }

    /**
     * All five keys must be present, or the JSONException branch skips the purchase. "price" is
     * read only to require it; its value is not used. If the SDK reports no login, nothing happens
     * and "" is still returned, so the purchase outcome never travels back through this return
     * value.
     */
    String doPay(JSONObject param) {
        try {
            String productId = param.getString("productid");
            String orderId = param.getString("serverOrderId");
            String goodsName = param.getString("goodsName");
            param.getString("price");
            String attach = param.getString("payDescription");
            if (FentezoApiFactory.getInstance().isLoggedIn()) {
                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.setProductName(goodsName);
                paymentInfo.setGameOrderId(orderId);
                paymentInfo.setCallbackInfo(attach);
                paymentInfo.setProductId(productId);
                _appActivity.runOnUiThread(() -> FentezoApiFactory.getInstance().purchase(_appActivity, paymentInfo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Throwable e){
            throw e;
        }
        return "";
    }

    String getDeviceId(JSONObject param) {
        return ClientInfo.getInstance().getDeviceId();
    }

    /**
     * If offsetY is missing, type is never read either, so the method falls back to non-chat input
     * with an offset of 0.
     */
    String setEditBoxOffsetY(JSONObject param) {
        String type = "";
        int offsetY = 0;

        try {
            offsetY =  param.getInt("offsetY");
            type = param.getString("type");
        } catch (JSONException e) {
            BridgeUtil.log(e.getMessage());
        }
        BridgeUtil.log("offsetY:" + offsetY);
        // "chat" selects input type 1; every other value, including the empty default, selects 0.
        if(type.equals("chat")) {
            CocosEditBoxActivity.game_input_type = 1;
        } else{
            CocosEditBoxActivity.game_input_type = 0;
        }
        // Converts the script offset to view pixels, truncating toward zero: 101 with scaleY 1.5
        // gives 151.5, which becomes 151.
        int afterScaleY = (int)(offsetY * GlobalObject.scaleY);
        BridgeUtil.log("afterScaleY offsetY:" + afterScaleY);
        _appActivity.setOffsetY(afterScaleY);
        return "";
    }

    /**
     * The three callbacks are attached before init so that events raised during initialization
     * reach them. All of this runs later on the UI thread, so the "" returned here comes back
     * before the SDK is ready.
     */
    String sdkInit(JSONObject param) {
        BridgeUtil.log("sdk init111");
        _appActivity.runOnUiThread(()->{
            FentezoApiFactory apiFactory = FentezoApiFactory.getInstance();
            apiFactory.setUserCallback(loginCallback);
            apiFactory.setPairCallback(logoutCallback);
            apiFactory.setCodeCallback(agreementCallback);
            apiFactory.init(_appActivity,true);
            BridgeUtil.log("sdk init");
        });
        return "";
    }

    /**
     * Receives login results from the SDK. onCancel logs and records a tracking event for Adjust.
     */
    private UserInfo.UserCallback loginCallback = new UserInfo.UserCallback() {
        @Override
        public void onCancel() {
            BridgeUtil.log("sdk onregister");
            TrackManager.getInstance().Track(TrackConst.Adjust.RegisterSDK, TrackConst.Market.Adjust, false);
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            // Status 1 forwards the user id to the script as a getPlatId command; status -1 only
            // logs; any other status is ignored.
            switch (userInfo.getStatus()) {
                case 1: {
                    String openid = userInfo.getUserId();
                    BridgeUtil.log("登录成功, 用户id:" + openid);
                    //登陆成功，处理用户信息
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("cmd","getPlatId");
                        obj.put("openid", openid);
                        BridgeUtil.toLogicCmd(obj);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                }
                break;
                case -1: {
                    BridgeUtil.log("登录失败:" + userInfo.getAccount());
                }
                break;
            }
        }
    };


    /**
     * Tells the script onLoginOut whatever the two result arguments are; they are only logged.
     */
    private UserInfo.PairCallback logoutCallback = new UserInfo.PairCallback() {
        @Override
        public void onPair(int logoutResult, int forcelogout) {
            BridgeUtil.log("logoutResult:" + logoutResult + "i:" + forcelogout);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("cmd","onLoginOut");
                    BridgeUtil.toLogicCmd(obj);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
        }
    };


    /**
     * Only a result of 1 sends onSdkOk, and it goes through toUpdateLogicCmd rather than
     * toLogicCmd. Every result is logged.
     */
    private UserInfo.CodeCallback agreementCallback = new UserInfo.CodeCallback() {
        @Override
        public void onCode(int agreementResult) {
            if (agreementResult == 1)  {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("cmd","onSdkOk");
                    BridgeUtil.toUpdateLogicCmd(obj);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            BridgeUtil.log("agreementResult:" + agreementResult);
        }
    };



    /**
     * Formats the string resource id with errorcodeMsg as its format argument and shows it as a
     * long toast, centred horizontally and offset 20 pixels from the bottom.
     */
    private void showLoginTip(int id, String errorcodeMsg) {
        String tip = _appActivity.getString(id, errorcodeMsg);
        Toast toast = Toast.makeText(_appActivity, tip, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0, 20);
        toast.show();
    }

    /**
     * Opens the SDK's pay center only when a user is logged in; otherwise the call does nothing.
     */
    String openUserCenter(JSONObject param) {
        if (FentezoApiFactory.getInstance().isLoggedIn()) {
            _appActivity.runOnUiThread(() -> FentezoApiFactory.getInstance().openPayCenter(_appActivity));
        }
        return "";
    }

    String getLoggedFlag(JSONObject param) {

        return "";
    }

    /**
     * Switches account through the SDK only when a user is logged in.
     */
    String logOut(JSONObject param) {
        if (FentezoApiFactory.getInstance().isLoggedIn()) {
            _appActivity.runOnUiThread(() -> FentezoApiFactory.getInstance().switchAccount(_appActivity));
        }
        return "";
    }


    String getPlatId(JSONObject param) {
        String thirdId = "";
        BridgeUtil.log("thirdId:" + thirdId);
        return thirdId;
    }


    String setVideoVolume(JSONObject param) {
        return  "";
    }


    /**
     * If no activity can handle the view intent, the exception is caught and a toast is shown
     * instead.
     */
    String openURL(JSONObject param) {
        String url = BridgeUtil.getStr(param,"url");
        Uri uri = Uri.parse(url);
        try {
            Intent intent=new Intent(Intent.ACTION_VIEW, uri);
            _appActivity.startActivity(intent);
        }   catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(_appActivity, "Cannot open the browser");
        }
        return "";
    }

    /**
     * "market" is required but not used; every event is tracked to Adjust.
     */
    String onCustomEvent(JSONObject param) {
        try {
            param.getString("market");
            TrackConst.Market m = TrackConst.Market.Adjust;
            String event = param.getString("event");
            TrackManager.getInstance().Track(event, m);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * All four keys must be present, or the JSONException branch skips tracking.
     */
    String onRechargeSuccess(JSONObject param) {
        try {
            String currency = param.getString("currency");
            double cost = param.getDouble("cost");
            String token = param.getString("adjust_event");
            String orderId= param.getString("orderId");
            TrackManager.getInstance().TrackPurcharseAdjust(currency,cost,token,orderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Attaches the role and zone to the report manager and tags crash reports with the role id, so
     * later reports carry the player.
     */
    String onEnterGame(JSONObject param) {
        try {
            String roleId = param.getString("roleId");
            String zoneId = param.getString("zoneId");
            PlayerModel pm = new PlayerModel(zoneId,roleId);
            ReportManager mReportMgr = ReportManager.getInstance();
            mReportMgr.setPlayerModel(pm);
            FirebaseCrashlytics.getInstance().setUserId(roleId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * The product string is split on "|". With two or more entries, the default login is started
     * and a JSON array of products is passed to pay. For example, "a,1.99|b,4.99" becomes
     * [{"productId":"a","prices":{"googlepay":1.99}},{"productId":"b","prices":{"googlepay":4.99}}].
     * With fewer than two entries, a plain login runs instead; both run on the UI thread.
     */
    String reqPlatId(JSONObject param) {
        String productStr;
        try {
            productStr = param.getString("productStr");
            StringBuilder ret = new StringBuilder();
            ret.append("[");
            String[] products = productStr.split("\\|");
            if (products.length > 1) {

                _appActivity.runOnUiThread(() -> FentezoApiFactory.getInstance().startLoginDefault(_appActivity));
                    // Tracks whether a product has been written yet, so commas go only between
                    // objects.
                    boolean first = true;
                for(String temp : products) {
                    String[] parts = temp.split(",");
                    // Entries that do not split into exactly two comma-separated parts are
                    // skipped.
                    if (parts.length == 2) {
                        String productId = parts[0];
                        String price = parts[1];
                        if (first) {
                            first = false;
                        } else {
                            ret.append(",");
                        }
                        ret.append("{");
                        ret.append("\"productId\":\"");
                        ret.append(productId);
                        ret.append("\",");
                        ret.append("\"prices\":{");
                        ret.append("\"googlepay\":");
                        // The price is appended unquoted, so it forms a JSON number only if the
                        // text is numeric.
                        ret.append(price);
                        ret.append("}");
                        ret.append("}");
                    }
                }
                ret.append("]");
                _appActivity.runOnUiThread(() -> FentezoApiFactory.getInstance().pay(_appActivity, ret.toString()));

            } else {
                // Posts the login to the UI thread, like the multi-product branch above.
                _appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FentezoApiFactory.getInstance().login(_appActivity);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Answers the delAccount command by calling the SDK's logout.
     */
    String delAccount(JSONObject param) {
        _appActivity.runOnUiThread(() -> FentezoApiFactory.getInstance().logout());
        return "";
    }

    String normalLogin(JSONObject param) {
        _appActivity.runOnUiThread(() -> FentezoApiFactory.getInstance().login(_appActivity));

        return "";
    }

    /**
     * A missing key becomes a RuntimeException, which the reflective dispatch swallows, so the
     * script still receives "".
     */
    String setLogRootUrl(JSONObject param) {
        try {
            String logRootUrl = param.getString("logRootUrl");
            ReportManager.getInstance().setReportRootURL(logRootUrl);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return "";
    }

    String login(JSONObject param) {

        return "";
    }

    String onUpdateProgress(JSONObject param) {
        return "";
    }

    String onUpdateFinished(JSONObject param) {
        return "";
    }

    /**
     * Opens the URL inside WebviewActivity, passed under the "urlkey" extra, rather than in an
     * external browser.
     */
    String doFAQ(JSONObject param) {
        try {
            String url = param.getString("url");
            Intent intent = new Intent();
            intent.setClass(_appActivity, WebviewActivity.class);
            intent.putExtra("urlkey", url);
            _appActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Forwards the language code unchanged to the SDK; a missing key only prints the exception.
     */
    String setSdkLanguage(JSONObject param) {
        try {
            String lanCode = param.getString("lanCode"); // js传过来的语言参数
            FentezoApiFactory.getInstance().setLanguage(lanCode);
            BridgeUtil.log("set hc lancode =" + lanCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
