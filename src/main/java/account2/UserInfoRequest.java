/*
 * Fetches profile details for a logged-in user by posting token, openid and account to the
 * check-info URL. UserInfoCallback clears the login-in-progress flag on both success and failure.
 * On success it copies the reply's email and account id into the current session, then opens the
 * login screen. Every error code shows a toast and is marked handled.
 */
package account2;

import android.app.Activity;

import app.login.LoginManager;

import app.util.Logger;
import app.util.ToastUtils;

import googlepay.FentezoApiFactory;
import googlepay.UserInfo;

import fentezo.core.ApiUrls;
import fentezo.core.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class UserInfoRequest extends BasePostRequest {

    private static String requestTag = "UserInfoPost";

    public UserInfoRequest() {
        requestHandler = new UserInfoCallback();
        url = ApiUrls.getCheckInfoUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("account");
        checkNames.add("openid");
        checkNames.add("token");
        checkNames.add("register_type");
        return super.checkRequiredParams(requestParams, checkNames);
    }

    /**
     * register_type is among the checked names but this method does not add it.
     */
    @Override
    protected Map transformParams(Map paramMap) {
        paramMap.put("token", token);
        paramMap.put("openid", openId);
        paramMap.put("account", account);

        return paramMap;
    }

    public UserInfoRequest setOpenid(String openid) {
        openId = openid;
        return this;
    }

    public UserInfoRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public UserInfoRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public UserInfoRequest setRegisterType(int type) {
        this.registerType = type;
        return this;
    }

    private static class UserInfoCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            if (code == -1) {
                ToastUtils.showToast(activity, "获取用户信息失败");
            } else {
                ToastUtils.showToast(activity, msg);
            }
            return true;
        }

        @Override
        protected void onSuccess(JSONObject jsonRoot) {
            Logger.warn(UserInfoRequest.requestTag, "UserLoginReqest:"
                    + jsonRoot.toString());
            // The flag is cleared before parsing, so it is reset even when the reply is malformed.
            LoginManager.getInstance()
                    .setLoginInProgress(false);
            UserInfo userInfo = new UserInfo();
            try {
                UserInfoRequest postRequest = (UserInfoRequest) getPostRequest();
                LoginManager loginManager = LoginManager.getInstance();

                // info must be an object, or getJSONObject throws and the screen is not opened.
                // Inside it, optString yields an empty string for a missing email or account_id,
                // which is then stored as is.
                JSONObject infoJson = jsonRoot.getJSONObject("info");
                String email = infoJson.optString("email");
                SessionManager.getInstance().session.setEMail(email);
                String account = infoJson.optString("account_id");
                SessionManager.getInstance().session.setAccountId(account);

                // The screen opens only after both session fields are set.
                loginManager.openLoginScreen();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onFailure(final int code, final String msg) {
            // Failure only resets the flag; no screen is opened.
            LoginManager.getInstance()
                    .setLoginInProgress(false);
        }

    } // end static class.

}
