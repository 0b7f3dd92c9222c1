/*
 * Binds an email to an account by posting the email and ekey to the URL from getRetrieveUrl.
 * Callers set the values through the chained setters, which fill this class's fields and the
 * inherited account, openid and register type. BindMailCallback handles the reply. It reads the
 * request back through getPostRequest and passes the bound email to the login manager when state
 * is 1. For any other state it toasts the server message.
 */
package account2;

import android.app.Activity;

import app.login.LoginManager;

import app.util.Logger;
import app.util.ToastUtils;

import googlepay.FentezoApiFactory;

import fentezo.core.ApiUrls;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class BindMailRequest extends BasePostRequest {

    private String email = "";
    private String ekey = "";
    private static String requestTag = "UserBindMailPost";

    /**
     * The callback is created for each request and the URL is fixed at construction, so the
     * setters only change what goes into the body.
     */
    public BindMailRequest() {
        requestHandler = new BindMailCallback();
        url = ApiUrls.getRetrieveUrl();
    }

    /**
     * Adds the five names this call needs to the list the base class validates; ekey and email
     * default to empty strings, not null.
     */
    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("email");
        checkNames.add("ekey");
        checkNames.add("account");
        checkNames.add("openid");
        checkNames.add("register_type");

        return super.checkRequiredParams(requestParams, checkNames);
    }

    @Override
    protected Map transformParams(Map paramMap) {
        paramMap.put("ekey", ekey);
        paramMap.put("email", email);
        return paramMap;
    }

    public BindMailRequest setEkey(String ekey) {
        this.ekey = ekey;
        return this;
    }

    public BindMailRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public BindMailRequest setOpenid(String openid) {
        openId = openid;
        return this;
    }

    public BindMailRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public BindMailRequest setRegisterType(int type) {
        this.registerType = type;
        return this;
    }

    private static class BindMailCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance().getCurrentActivity();
            // Code -1 shows a fixed failure toast and every other code shows the server text;
            // returning true marks each code as handled here.
            if (code == -1) {
                ToastUtils.showToast(activity, "绑定失败");
            } else {
                ToastUtils.showToast(activity, msg);
            }
            return true;
        }

        @Override
        protected void onSuccess(JSONObject jsonRoot) {
            Activity activity = FentezoApiFactory.getInstance().getCurrentActivity();
            Logger.warn(BindMailRequest.requestTag, "UserLoginReqest:"
                    + jsonRoot.toString());
            BindMailRequest postRequest = (BindMailRequest) getPostRequest();
            try {
                // getInt throws if state is missing, which skips both branches and only prints the
                // stack trace.
                int state = jsonRoot.getInt("state");
                LoginManager loginManager = LoginManager.getInstance();
                if (state == 1) {
                    loginManager.onBindMailSuccess(postRequest.email);
                } else {
                    ToastUtils.showToast(activity, jsonRoot.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onFailure(final int code, final String msg) {

        }

    } // end static class.

}
