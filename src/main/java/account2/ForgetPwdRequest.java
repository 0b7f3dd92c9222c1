/*
 * Resets a password by posting the new password, the email and the ekey to the reset URL, along
 * with the inherited account, openid and register type. When the reply has state 1,
 * ForgetPwdCallback saves the new password into the stored guest record if that record is missing,
 * matches the openid, or the type is GUEST. It then writes an account record through the core
 * login manager and tells the login manager the change succeeded. Any other state shows the server
 * message.
 */
package account2;

import android.app.Activity;

import app.login.LoginManager;

import app.util.Logger;
import app.util.ToastUtils;

import account.OrderRecord;

import app.util.AccountStore;

import googlepay.FentezoApiFactory;
import googlepay.UserInfo;

import fentezo.core.ApiUrls;
import config.Constants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class ForgetPwdRequest extends BasePostRequest {

    private String newPassword = "";
    private String email = "";
    private String ekey = "";
    private static String requestTag = "UserForgetPwdPost";

    public ForgetPwdRequest() {
        requestHandler = new ForgetPwdCallback();
        url = ApiUrls.getResetUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("email");
        checkNames.add("account");
        checkNames.add("openid");
        // The key is spelled NewPassword both here and in transformParams; changing one without
        // the other would make the two names differ.
        checkNames.add("NewPassword");
        checkNames.add("ekey");
        checkNames.add("register_type");
        return super.checkRequiredParams(requestParams, checkNames);
    }

    @Override
    protected Map transformParams(Map paramMap) {
        paramMap.put("NewPassword", newPassword);
        paramMap.put("ekey", ekey);
        paramMap.put("email", email);
        return paramMap;
    }

    public ForgetPwdRequest setEkey(String ekey) {
        this.ekey = ekey;
        return this;
    }

    public ForgetPwdRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public ForgetPwdRequest setOpenid(String openid) {
        openId = openid;
        return this;
    }

    public ForgetPwdRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public ForgetPwdRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public ForgetPwdRequest setRegisterType(int type) {
        this.registerType = type;
        return this;
    }

    private static class ForgetPwdCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            // Code -1 shows a fixed failure toast and other codes show the server message; true
            // marks each code as handled.
            if (code == -1) {
                ToastUtils.showToast(activity, "修改密码失败");
            } else {
                ToastUtils.showToast(activity, msg);
            }
            return true;
        }

        @Override
        protected void onSuccess(JSONObject jsonRoot) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            Logger.warn(ForgetPwdRequest.requestTag, "UserForgetPwdRequest:"
                    + jsonRoot.toString());
            UserInfo userInfo = new UserInfo();
            try {
                ForgetPwdRequest postRequest = (ForgetPwdRequest) getPostRequest();
                String account = postRequest.account;
                String pwd = postRequest.newPassword;
                int state = jsonRoot.getInt("state");
                LoginManager loginManager = LoginManager.getInstance();
                if (state == 1) {

                    OrderRecord ykInfo = AccountStore.getInstance()
                            .getYkAccount(activity);

                    // This branch sets status, password and account but leaves the record's extra
                    // untouched.
                    if (ykInfo == null
                            || ykInfo.getExtra().equals(postRequest.openId) || postRequest.registerType == Constants.GUEST) {
                        if (ykInfo == null) {
                            ykInfo = new OrderRecord();
                        }
                        ykInfo.setStatus(postRequest.registerType); // 当前登录成功的用户类型
                        ykInfo.setServerName(pwd);
                        ykInfo.setProductName(account);
                        AccountStore.getInstance().saveYkAccount(activity,
                                ykInfo);

                    } else {
                        // When the stored record belongs to another openid, the account record
                        // below is saved with an empty password instead of the new one.
                        pwd = "";
                    }

                    // Passes null for the openid and an empty token; only the account, password
                    // and register type come from the request.
                    fentezo.core.LoginManager.getInstance().saveAccountRecord(
                            null , account, pwd, "", postRequest.registerType);

                    loginManager.onChangePwdSuccess();
                } else {
                    // getString throws if msg is absent, which drops into the catch with no toast
                    // shown.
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
