/*
 * Binds a guest account to a full account by posting the old account and a new password to the
 * official register URL. The setters chain on the inherited account, openid and register type,
 * plus this class's oldAccount and newPassword. When the reply has state 1, BindCallback may
 * update the locally stored guest record and then reports the login to the login manager as an
 * ACCOUNT user. A reply with any other state gets no action here.
 */
package account2;

import android.app.Activity;

import app.login.LoginManager;

import app.util.Logger;
import app.util.ToastUtils;

import account.OrderRecord;

import app.util.AccountStore;

import googlepay.FentezoApiFactory;

import fentezo.core.ApiUrls;
import config.Constants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class BindRequest extends BasePostRequest {

    private String newPassword;
    private String oldAccount;
    private static String requestTag = "YKUserBindPost";

    public BindRequest() {
        requestHandler = new BindCallback();
        url = ApiUrls.getOfficialRegisterUrl();
    }

    /**
     * Only old_account and new_password are put by transformParams; account, openid and
     * register_type are not added there, so they have to be in the inherited parameter map for
     * this check to pass.
     */
    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("account");
        checkNames.add("old_account");
        checkNames.add("openid");
        checkNames.add("new_password");
        checkNames.add("register_type");
        return super.checkRequiredParams(requestParams, checkNames);
    }

    @Override
    protected Map transformParams(Map paramMap) {
        paramMap.put("old_account", oldAccount);
        paramMap.put("new_password", newPassword);
        return paramMap;
    }

    public BindRequest setOpenid(String openid) {
        openId = openid;
        return this;
    }

    public BindRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public BindRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public BindRequest setRegisterType(int type) {
        this.registerType = Constants.GUEST;
        return this;
    }

    public BindRequest setOldAccount(String account) {
        oldAccount = account;
        return this;
    }

    private static class BindCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            // Returning true in both branches marks every error code as handled by this callback.
            if (code == -1) {
                ToastUtils.showToast(activity, "登录失败");
            } else {
                ToastUtils.showToast(activity, msg);
            }
            return true;
        }

        @Override
        protected void onSuccess(JSONObject jsonRoot) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            Logger.warn(BindRequest.requestTag, "YKUserBindReqest:"
                    + jsonRoot.toString());
            try {
                BindRequest postRequest = (BindRequest) getPostRequest();
                // The reported user type is always ACCOUNT here, whatever register type the
                // request carried.
                int userType = Constants.ACCOUNT;
                String account = postRequest.account;
                String openId = postRequest.openId;
                String pwd = postRequest.newPassword;

                int state = jsonRoot.getInt("state");
                LoginManager loginManager = LoginManager.getInstance();
                if (state == 1) {
                    OrderRecord ykInfo = AccountStore.getInstance()
                            .getYkAccount(activity);
                    // Overwrites the saved record when there is none or when its extra equals this
                    // openid. The new password goes into the server-name slot and the account into
                    // the product-name slot.
                    if (ykInfo == null || ykInfo.getExtra().equals(openId)
                            || userType == Constants.GUEST) {

                        if (ykInfo == null) {
                            ykInfo = new OrderRecord();
                        }

                        ykInfo.setExtra(openId);
                        ykInfo.setStatus(userType); // 当前登录成功的用户类型
                        ykInfo.setServerName(postRequest.newPassword);
                        ykInfo.setProductName(account);
                        AccountStore.getInstance().saveYkAccount(activity,
                                ykInfo);
                    }

                    // Passes the account both as the account argument and as the last argument,
                    // with the request's new password and a null fifth value.
                    loginManager.onYkLoginSuccess(userType, openId, account,
                            pwd, null, account);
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
