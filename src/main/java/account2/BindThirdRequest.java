/*
 * Binds an account to a third-party login by posting account, old account, openid, third token and
 * register type to the party register URL. Unlike the other bind requests, transformParams writes
 * the inherited fields into the map itself and turns the register type into a string. When the
 * reply has state 1, BindThirdCallback refreshes the stored guest record under the same conditions
 * as the login path. It then reports the login using the request's register type and bind source.
 * A missing state field, or a state other than 1, leaves the login manager untouched.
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

public class BindThirdRequest extends BasePostRequest {

    /**
     * Defaults to an empty string, so the third token is always sent even when setThirdToken was
     * never called.
     */
    private String thirdToken = "";
    /**
     * Set by setBindSource; it is never posted and only reaches the login manager on success.
     */
    private String bindSource;
    private String oldAccount;
    private static String requestTag = "YKUserBind3rdPost";

    public BindThirdRequest() {
        requestHandler = new BindThirdCallback();
        url = ApiUrls.getPartyRegisterUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("account");
        checkNames.add("openid");
        checkNames.add("register_type");
        return super.checkRequiredParams(requestParams, checkNames);
    }

    @Override
    protected Map transformParams(Map paramMap) {
        paramMap.put("account", account);
        paramMap.put("old_account", oldAccount);
        paramMap.put("openid", openId);
        paramMap.put("thrid_token", thirdToken);
        paramMap.put("register_type", String.valueOf(registerType));
        return paramMap;
    }

    public BindThirdRequest setOpenid(String openid) {
        openId = openid;
        return this;
    }

    public BindThirdRequest setBindSource(String thirdName) {
        bindSource = thirdName;
        return this;
    }

    public BindThirdRequest setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
        return this;
    }

    /**
     * Stored in the inherited token field; transformParams does not add it to the posted map.
     */
    public BindThirdRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public BindThirdRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public BindThirdRequest setRegisterType(int type) {
        this.registerType = type;
        return this;
    }

    public BindThirdRequest setOldAccount(String account) {
        oldAccount = account;
        return this;
    }

    private static class BindThirdCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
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
            Logger.warn(BindThirdRequest.requestTag, "YKUserBind3rdReqest:"
                    + jsonRoot.toString());
            try {
                BindThirdRequest postRequest = (BindThirdRequest) getPostRequest();
                String account = postRequest.account;
                String thirdName = postRequest.bindSource;
                String openId = postRequest.openId;
                String token = postRequest.token;
                int userType = postRequest.registerType;
                int state = jsonRoot.getInt("state");
                LoginManager loginManager = LoginManager.getInstance();
                if (state == 1) {
                    OrderRecord ykInfo = AccountStore.getInstance()
                            .getYkAccount(activity);
                    // The saved record is replaced when it is missing, already carries this
                    // openid, or the user type is GUEST. The server-name slot is set to empty,
                    // because this path has no password.
                    if (ykInfo == null || ykInfo.getExtra().equals(openId)
                            || userType == Constants.GUEST) {
                        if (ykInfo == null) {
                            ykInfo = new OrderRecord();
                        }

                        ykInfo.setExtra(openId);
                        ykInfo.setStatus(userType); // 当前登录成功的用户类型
                        ykInfo.setServerName("");
                        ykInfo.setProductName(account);
                        AccountStore.getInstance().saveYkAccount(activity,
                                ykInfo);
                    }

                    // Null is passed for the password and the next slot, and the bind source name
                    // goes last, where other requests pass the account.
                    loginManager.onYkLoginSuccess(userType, openId, account,
                            null, null, thirdName);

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
