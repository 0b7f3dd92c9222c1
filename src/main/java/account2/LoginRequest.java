/*
 * Logs a user in by posting the account and register type to the login URL. It also posts
 * whichever of token, third token and password are set, plus a signature hash and the register
 * way. LoginCallback turns the reply into a UserInfo, saves login details through the core login
 * manager, refreshes the stored guest record and passes the result to the login manager. On
 * failure it routes by code and register type. Code 6 sends auto and guest logins back to the
 * guest prompt, sends ACCOUNT users to the login screen, and restarts sign-in for the third-party
 * types.
 */
package account2;

import android.app.Activity;
import android.app.DialogFragment;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import app.login.FacebookLoginHelper;
import app.login.LoginManager;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;

import account.OrderRecord;

import app.util.AccountStore;

import googlepay.FentezoApiFactory;
import googlepay.MCUtilsFactory;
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

public class LoginRequest extends BasePostRequest {

    /**
     * Only the callback reads this, as the nickname and as display text for types other than GUEST
     * and ACCOUNT; it is never posted.
     */
    protected String userName;

    private String password = ""; // 游客登录的默认密码

    /**
     * When true, a code 6 failure goes straight to the guest prompt whatever the register type.
     */
    private boolean autoLogin;

    private String thirdToken; // 第三方token

    private static String requestTag = "UserLoginPost";

    public LoginRequest() {
        requestHandler = new LoginCallback();
        url = ApiUrls.getLoginUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("account");
        checkNames.add("register_type");
        return super.checkRequiredParams(requestParams, checkNames);

    }

    @Override
    protected Map transformParams(Map paramMap) {
        // Each optional value is put only when isNullOrEmptyOrNullString rejects it, so unset
        // values are left out of the map.
        if (!StringUtils.isNullOrEmptyOrNullString(token
                )) {
            paramMap.put("token", token);
        }

        if (!StringUtils
                .isNullOrEmptyOrNullString(thirdToken)) {
            paramMap.put("third_token", thirdToken);
        }

        if (!StringUtils.isNullOrEmptyOrNullString(password)) {
            paramMap.put("password", password);
        }

        // The signature hash of the current activity is added only when one is returned; a null
        // result leaves sign_sha256 out.
        String info = MCUtilsFactory.getSignatureHash(FentezoApiFactory.getInstance().getCurrentActivity());
        if(info!=null)
        {
            paramMap.put("sign_sha256",info);
        }
        
        paramMap.put("register_way", String.valueOf(Constants.REGISTER_WAY));
        return paramMap;
    }

    public LoginRequest setAutoLogin(boolean auto) {
        autoLogin = auto;
        return this;
    }

    public LoginRequest setOpenid(String openid) {
        openId = openid;
        return this;
    }

    public LoginRequest setPassword(String pwd) {
        password = pwd;
        return this;
    }

    public LoginRequest setUserName(String name) {
        userName = name;
        return this;
    }

    public LoginRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public LoginRequest setThirdToken(String token) {
        thirdToken = token;
        return this;
    }

    public LoginRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public LoginRequest setRegisterType(int type) {
        this.registerType = type;
        return this;
    }

    private static class LoginCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            LoginRequest postRequest = (LoginRequest) getPostRequest();
            int type = postRequest.registerType;

            // Code 6 toasts only for non-guest types and code 2 stays silent for guests; onFailure
            // takes its own action for those cases.
            if (code == -1) {
                ToastUtils.showToastRes(FentezoApiFactory.getInstance()
                        .getCurrentActivity(), "LOGIN_FAILED");

            } else if (code == 6) {
                if (type != Constants.GUEST) {
                    ToastUtils.showToastRes(FentezoApiFactory.getInstance()
                            .getCurrentActivity(), "AUTO_LOGIN_TOKEN_INVAILD");
                }
            } else if (code == 2
                    && type == Constants.GUEST) {
                // no toast for a guest with code 2
            } else {
                ToastUtils.showToast(activity, msg);
            }
            return true;
        }

        @Override
        protected void onSuccess(JSONObject jsonRoot) {

            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            Logger.warn(LoginRequest.requestTag, "UserLoginReqest state:"
                    + jsonRoot.optInt("state"));
            // With no current activity, nothing is stored or reported, because the record store
            // and the localized strings below need it.
            if (activity == null) {
                return;
            }

            UserInfo userInfo = new UserInfo();
            try {

                // Initialisation runs first when GameInfo reports it has not happened, before any
                // login data is saved.
                if (!GameInfo.getInstance().isInitialized()) {
                    // 没有初始化合作,先把合作初始化了,再病进行登录
                    ActivityResultHandler.getInstance().initialize();
                }

                LoginRequest postRequest = (LoginRequest) getPostRequest();

                // The reply's userType and account override the request's values when present.
                // openid and token must be present, or getString throws and the login is dropped.
                int userType = postRequest.registerType;
                String account = postRequest.account;
                if (jsonRoot.has("userType")) {
                    userType = jsonRoot.getInt("userType");
                }
                if (jsonRoot.has("account")) {
                    account = jsonRoot.getString("account");
                }
                String nickName = postRequest.userName;
                String openId = jsonRoot.getString("openid");
                String token = jsonRoot.getString("token");

                // A pwd field in the reply replaces the password sent in the request; whichever
                // wins is stored in both records below.
                String pwd = postRequest.password;
                if (jsonRoot.has("pwd")) {
                    pwd = jsonRoot.getString("pwd");
                }
                int state = jsonRoot.getInt("state");
                LoginManager loginManager = LoginManager.getInstance();
                if (state == 1) {
                    userInfo.setStatus(1);
                    userInfo.setUserId(openId);
                    // The account is stored in the token slot and the server token in the nickname
                    // slot of UserInfo.
                    userInfo.setToken(account);

                    // The display extra is a localized guest label for GUEST, the account for
                    // ACCOUNT, and the request's user name for any other type.
                    if (userType == Constants.GUEST) {
                        userInfo.setExtra(InflaterUtils.getLocalizedString(activity, "yk_account"));
                    } else if (userType == Constants.ACCOUNT) {
                        userInfo.setExtra(account);
                    } else {
                        userInfo.setExtra(nickName);
                    }
                    userInfo.setNickname(token);
                    userInfo.setUserType(userType);
                    // flogin is optional. When it is missing, the JSONException is swallowed so
                    // the login still completes; a value of 1 fires the user callback's onCancel.
                    try {
                        // 是否首次 1：首次：回调登录
                        int flogin = jsonRoot.getInt("flogin");
                        if (flogin == 1) {
                            FentezoApiFactory.getInstance().getUserCallback().onCancel();
                        }
                    } catch (JSONException e) {
                        // ignore
                    }

                    fentezo.core.LoginManager.getInstance().saveLoginInfo(account,
                            openId, pwd, token, userType, nickName);
                    OrderRecord ykInfo = AccountStore.getInstance()
                            .getYkAccount(activity);
                    // The saved guest record is overwritten only when none exists, it already
                    // holds this openid, or the user is a guest, so another user's record survives
                    // a non-guest login.
                    if (ykInfo == null
                            || ykInfo.getExtra().equals(openId)
                            || userType == Constants.GUEST) {

                        if (ykInfo == null) {
                            ykInfo = new OrderRecord();
                        }

                        ykInfo.setExtra(openId);
                        ykInfo.setStatus(userType); // 当前登录成功的用户类型
                        ykInfo.setServerName(pwd);
                        ykInfo.setProductName(account);
                        AccountStore.getInstance().saveYkAccount(activity,
                                ykInfo);
                    }

                    fentezo.core.LoginManager.getInstance().saveAccountRecord(
                            openId, account, pwd, token, userType);
                    loginManager.handleLoginResult(userInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onFailure(final int code, final String msg) {
            // Status -1, with the message in the account slot, is the failure result passed on
            // when no code-specific path applies.
            UserInfo userInfo = new UserInfo();
            userInfo.setStatus(-1);
            userInfo.setAccount(msg);
            userInfo.setUserId("");
            userInfo.setToken("");
            userInfo.setExtra("");
            userInfo.setNickname("");

            LoginManager loginManager = LoginManager.getInstance();
            LoginRequest postRequest = (LoginRequest) getPostRequest();
            int type = postRequest.registerType;

            if (code == -1) {
                loginManager.handleLoginResult(userInfo);
                return;

            } else if (code == 6) {
                // The auto login check comes before the type checks, so an auto login that fails
                // with code 6 never opens a login screen.
                if (postRequest.autoLogin) {
                    loginManager.callback.onYkLogin(false, false);
                    return;
                }
                if (type == Constants.GUEST) {

                    loginManager.callback.onYkLogin(false, false);

                } else if (type == Constants.ACCOUNT) {
                    // token 已经过期, 定向到账号登录界面
                    TransparencyActivity transparencyActivity = TransparencyActivity.instance;
                    // The quick login dialog is dismissed allowing state loss, and the dialogs are
                    // cleared before login starts again; both steps are skipped when no instance
                    // exists.
                    if (transparencyActivity != null) {
                        DialogFragment dialog = transparencyActivity.quickLoginDialog;
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        TransparencyActivity.instance.clearDialogs();
                    }
                    FentezoApiFactory.getInstance().login(FentezoApiFactory.getInstance()
                            .getCurrentActivity());

                } else if (type == Constants.FACEBOOK) {
                    // facebook 需要重新登录
                    LoginManager.getInstance().loginMode = 1;
                    FacebookLoginHelper.getInstance().loginWithFacebook();

                } else if(type == Constants.GOOGLE) {
                    // GOOGLE sets loginMode to 1 like FACEBOOK but calls loginViaWebPage.
                    LoginManager.getInstance().loginMode = 1;
                    FacebookLoginHelper.getInstance().loginViaWebPage();
                }

                // Any other register type with code 6 ends here, with no result reported.
                return;
            }

            // Code 2 for a guest calls onYkLogin with true as its second argument, the only path
            // that does so.
            if (code == 2 && type == Constants.GUEST) {
                loginManager.callback.onYkLogin(false, true);

            } else {
                loginManager.handleLoginResult(userInfo);
            }
        }

    } // end static class.

}
