/*
 * Registers a new user by posting account, password and register type to the register URL, reusing
 * the account as nickname and adding fixed sex and register-way values. On success,
 * RegisterCallback builds a UserInfo from the request and reply and saves login info. It then
 * stores an account record for ACCOUNT users or a guest record for every other type, reports the
 * login and calls the user callback's onCancel. On failure, code 2 for a guest starts registration
 * again with fresh random credentials.
 */
package account2;

import android.app.Activity;

import app.login.LoginManager;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;

import account.OrderRecord;

import app.util.AccountStore;

import googlepay.FentezoApiFactory;
import googlepay.UserInfo;

import fentezo.core.ApiUrls;
import config.Constants;
import fentezo.core.GameInfo;

import handler.ActivityResultHandler;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class RegisterRequest extends BasePostRequest {
    private String password = "";
    private static String requestTag = "UserRegisterPost";

    public RegisterRequest() {
        requestHandler = new RegisterCallback();
        url = ApiUrls.getRegisterUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("account");
        checkNames.add("password");
        checkNames.add("register_type");
        return super.checkRequiredParams(requestParams, checkNames);
    }

    @Override
    protected Map transformParams(Map paramMap) {
        // Email and phone are always sent as empty strings, and the nickname is the account
        // itself.
        paramMap.put("account", account);
        paramMap.put("nickname", account);
        paramMap.put("password", password);
        paramMap.put("sex", String.valueOf(Constants.SEX));
        paramMap.put("email", "");
        paramMap.put("phone", "");
        paramMap.put("register_type", String.valueOf(registerType));
        paramMap.put("register_way", String.valueOf(Constants.REGISTER_WAY));
        return paramMap;
    }

    public RegisterRequest setPassword(String pwd) {
        password = pwd;
        return this;
    }

    public RegisterRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public RegisterRequest setRegisterType(int type) {
        this.registerType = type;
        return this;
    }

    private static class RegisterCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();

            RegisterRequest postRequest = (RegisterRequest) getPostRequest();
            
            // Only code -1 gets a localized toast here; every other code returns false and shows
            // nothing.
            if(code == -1)
            {
                ToastUtils.showToast(
                        activity,
                        InflaterUtils.getLocalizedString(FentezoApiFactory.getInstance().getCurrentActivity(), "reg_pwd_check_no_same"));
                return true;
            }
            return false;
        }

        @Override
        protected void onSuccess(JSONObject jsonRoot) {

            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            Logger.warn(RegisterRequest.requestTag,
                    "UserRegisterReqest success:" + jsonRoot.optString("openid"));
            UserInfo userInfo = new UserInfo();
            try {

                if (!GameInfo.getInstance().isInitialized()) {
                    // 没有初始化合作,先把合作初始化了,再病进行登录
                    ActivityResultHandler.getInstance().initialize();
                }
                RegisterRequest postRequest = (RegisterRequest) getPostRequest();

                // Account, password and user type come from the request. Only openid and token are
                // read from the reply, and if either is missing getString throws and the rest is
                // skipped.
                int userType = postRequest.registerType;
                String account = postRequest.account;
                String pwd = postRequest.password;
                String openId = jsonRoot.getString("openid");
                String token = jsonRoot.getString("token");
                userInfo.setStatus(1);
                userInfo.setUserType(userType);
                userInfo.setUserId(openId);
                // As in login, the account fills the token slot and the server token fills the
                // nickname slot.
                userInfo.setToken(account);
                if (userType == Constants.GUEST) {
                    userInfo.setExtra(InflaterUtils.getLocalizedString(activity, "yk_account"));
                } else {
                    userInfo.setExtra(account);
                }
                userInfo.setNickname(token);

                fentezo.core.LoginManager.getInstance().saveLoginInfo(account,
                        openId, pwd, token, userType, account);
                LoginManager loginManager = LoginManager.getInstance();
                // Any type other than ACCOUNT, guest included, writes a new guest record with the
                // password in the server-name slot.
                if (userType == Constants.ACCOUNT) { // 账号注册成功
                    fentezo.core.LoginManager.getInstance().saveAccountRecord(openId, account, pwd, token, userType);
                } else {
                    OrderRecord ykInfo = new OrderRecord();
                    ykInfo.setExtra(openId);
                    ykInfo.setStatus(userType); // 当前登录成功的用户类型
                    ykInfo.setServerName(postRequest.password);
                    ykInfo.setProductName(account);
                    AccountStore.getInstance().saveYkAccount(activity, ykInfo);
                }

                loginManager.handleLoginResult(userInfo);

                // onCancel runs after the result is handed over, on every successful registration.
                FentezoApiFactory.getInstance().getUserCallback().onCancel();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onFailure(final int code, final String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            RegisterRequest postRequest = (RegisterRequest) getPostRequest();
            
            if(code == -1)
            {
                ToastUtils.showToast(
                        activity,
                        InflaterUtils.getLocalizedString(FentezoApiFactory.getInstance().getCurrentActivity(), "reg_pwd_check_no_same"));
            }else if (code == 2 && postRequest.registerType == Constants.GUEST) {
                // The log line reads code 2 for a guest as a duplicate and tries again. The retry
                // calls startUserRegPost with two new randomId values as account and password, so
                // each further code 2 starts another attempt.
                Logger.warn(RegisterRequest.requestTag, "游客账号注册重复, 再一次尝试");
                LoginManager.getInstance().startUserRegPost(
                        FentezoApiFactory.getInstance().getCurrentActivity(),
                        StringUtils.randomId(), StringUtils.randomId(),
                        Constants.GUEST); // 递归;
            }
        }

    } // end static class.

}
