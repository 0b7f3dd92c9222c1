/*
 * Central hub for account requests and their results. Each start...Post method builds a request
 * object with fluent setters and posts it with a context. The result handlers update
 * SessionManager, local prefs and the dialogs of TransparencyActivity.instance, then notify the
 * game's user callback. One BindListener, callback, is given to every dialog builder, so dialog
 * buttons route back here. Two fields are shared: loginMode, read and reset by the social login
 * paths together with FacebookLoginHelper, and loginInProgress, which blocks repeated user-info
 * requests.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import account.OrderRecord;

import app.dialog.ChangePwdDialog;
import app.dialog.LoginAllDialog;
import app.dialog.PayDialog;
import app.dialog.QuickLoginDialog;
import app.dialog.RegisterDialog;
import app.dialog.UserBindDialog;
import app.dialog.UserBindMailDialog;
import app.dialog.UserCenterDialog;
import app.dialog.UserInfoDialog;
import app.dialog.UserLoginDialog;
import app.dialog.UserMailFindAccountDialog;
import app.dialog.DialogUtils;

import account2.BindMailRequest;
import account2.BindRequest;
import account2.BindThirdRequest;
import account2.ForgetAccountRequest;
import account2.ForgetPwdRequest;
import account2.LoginRequest;
import account2.RegisterRequest;
import account2.SendMailCodePost;
import account2.UserInfoRequest;

import app.util.AccountStore;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UserPrefs;

import app.listener.BindListener;

import config.Constants;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import googlepay.FentezoApiFactory;
import googlepay.UserInfo;

import fentezo.core.GameInfo;
import fentezo.core.SessionManager;

import widget.CustomToast;

public class LoginManager {
    /**
     * Created lazily; the first creation also creates the Facebook helper so its SDK callback is
     * registered early.
     */
    private static LoginManager instance;
    /**
     * Set to 1 by the account-dialog social buttons and to 2 by the payment-dialog ones; reset to
     * 0 after a social result is handled.
     */
    public int loginMode;				//1表示第三方登录, 其它表示将第三方账号绑定到当前账号

    /**
     * Set by startUserInfoPost and cleared only through setLoginInProgress, so callers must reset
     * it before another user-info request can start.
     */
    private boolean loginInProgress;

    public LoginManager() {
    	loginMode = 0;
    	loginInProgress = false;
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            // The helper's constructor path never calls back into this getInstance, and instance
            // is already assigned above, so this cannot recurse.
            instance = new LoginManager();
            // 同时初始化Facebook登录
            FacebookLoginHelper.getInstance();
        }
        return instance;
    }

    /**
     * Used for third-party logins: account carries the provider's user id and thirdToken its
     * token. token is null on the Facebook paths, and autoLogin is always false here.
     */
    public void startFacebookLoginPost(Context context, String account, String token, String thirdToken, int registerType, String showAccount) {
        LoginRequest loginPost = new LoginRequest();
        loginPost
                .setAccount(account)
                .setUserName(showAccount)
                .setRegisterType(registerType)
                .setToken(token)
                .setAutoLogin(false)
                .setThirdToken(thirdToken)
                .post(context);
    }

    public void startBindUserPost(Context context, String openid, String oldAccount, String account, String pwd) {
        BindRequest bindPost = new BindRequest();
		// The register type is fixed to TYPE_YK whatever account type the caller has.
		final int registerType = Constants.TYPE_YK;
		// The password is masked in the log; the open id and account appear in clear text.
		Logger.warn("LoginActivity", "startBindUserPost string_openid:" + openid + ",name:" + account + ",pwd:***");
		bindPost
				.setAccount(account)
				.setRegisterType(registerType)
				.setAccount(account)
				.setOldAccount(oldAccount)
				.setOpenid(openid)
				.setNewPassword(pwd)
				.post(context);
	}

    public void startMailCheckCodePost(Context context, int type, String string_openid, String str_account, final String str_mail, int registerType) {
        SendMailCodePost codePost = new SendMailCodePost();
        // onSendMailCode reorders its arguments into this signature: its last argument, type,
        // becomes the send type here.
        Logger.warn("LoginActivity", "startMailCheckCodePost string_account:" + str_account + " string_mail:" + str_mail);
        codePost
                .setEmail(str_mail)
                .setOpenId(string_openid)
                .setAccount(str_account)
                .setSendType(type)
                .setRegisterType(registerType)
                .post(context);
    }

    public void startUserBindMailPost(Context context, int usertype, String string_openid, String str_account, String str_mail, String str_checkcode) {
        BindMailRequest bindPost = new BindMailRequest();
        Logger.warn("LoginActivity", "startUserBindMailPost string_openid: " + string_openid + " ,string_account:" + str_account + " string_mail:" + str_mail + " string_checkcode:***");
        bindPost
                .setEmail(str_mail)
                .setEmail(str_mail)
                .setAccount(str_account)
                .setEkey(str_checkcode)
                .setRegisterType(usertype)
                .setOpenid(string_openid)
                .post(context);
    }

    public void startUserForgetPwdPost(Context context, int usertype, String str_account, String str_openid, String str_mail, String str_checkCode, String str_pwd) {
        ForgetPwdRequest forgetPost = new ForgetPwdRequest();
        Logger.warn("LoginActivity", "startUserForgetPwdPost string_account:" + str_account + " str_openid:" + str_openid + " string_mail:" + str_mail + " string_checkcode:*** pwd:***");
		forgetPost
				.setOpenid(str_openid)
				.setEmail(str_mail)
				.setAccount(str_account)
				.setEkey(str_checkCode)
				.setNewPassword(str_pwd)
				.setRegisterType(usertype)
				.post(context);
	}

    public void startUserInfoPost(Context context) {
        // A second call returns silently while a request is in progress. The open id, account,
        // token and type all come from the current session, so the session must already be filled.
        if (loginInProgress) {
        	return ;
        }
        loginInProgress = true;

        UserInfoRequest infoPost = new UserInfoRequest();

        String openId = SessionManager.getInstance().session.getUserId();
        String account = SessionManager.getInstance().session.getAccount();
        String token = SessionManager.getInstance().session.getToken();
        int registerType = SessionManager.getInstance().session.getUserRegisterType();

        infoPost
                .setOpenid(openId)
                .setAccount(account)
                .setToken(token)
                .setRegisterType(registerType)
                .post(context);
    }

    //发送登录请求
    public void startUserLoginPost(final Context context, final String openid, final String account,
                                             final String password, final String token, final int type, boolean cacheLogin, String user_name) {

        // Shared by cached, account and stored logins; cacheLogin becomes the autoLogin flag.
        // openid and token may be null, as from onAccountLogin, or empty, depending on the caller.
        LoginRequest loginPost = new LoginRequest();
        loginPost
                .setAccount(account)
                .setUserName(user_name)
                .setRegisterType(type)
                .setPassword(password)
                .setAutoLogin(cacheLogin)
                .setToken(token)
                .setOpenid(openid)
                .post(context);
    }

    public void startUserRegPost(Context context, String string_account, String pwd, int registerType) {
        RegisterRequest regPost = new RegisterRequest();
        Logger.warn("LoginActivity", "startUserRegPost name:" + string_account + ",pwd:***");
        // Also used to create a fresh TYPE_YK account, with both account and password from
        // StringUtils.randomId.
        regPost.setAccount(string_account)
                .setPassword(pwd)
                .setRegisterType(registerType)
                .post(context);
    }

    public void openLoginScreen() {
        openLoginPage(FentezoApiFactory.getInstance().getCurrentActivity());
    }

    public void startBindThirdPost(Context context, String openid, String account, String token, String thirdToken, int registerType, String showName) {
        BindThirdRequest bindPost = new BindThirdRequest();
        // The current session's account is sent as oldAccount, and showName becomes the bind
        // source.
        String oldAccount = SessionManager.getInstance().getSessionAccount();
        bindPost
                .setAccount(account)
                .setBindSource(showName)
				.setOldAccount(oldAccount)
				.setOpenid(openid)
				.setRegisterType(registerType)
				.setToken(token)
				.setThirdToken(thirdToken)
				.post(context);
    }

    /**
     * The single listener passed to every dialog builder; its methods run on dialog events and
     * mostly forward to the start...Post methods.
     */
    public BindListener callback = new BindListener() {

        @Override
        public void onBindUser(String openid, String oldAccount,
                               String account, String pwd) {
            startBindUserPost(TransparencyActivity.instance, openid, oldAccount, account, pwd);
        }

        @Override
        public void onSocialLogin(int usertype, String openid, String token, String account, String showName) {
            // Same rule as the Facebook success path: mode 1 logs in with the provider token; any
            // other mode binds the provider account to the session user. The mode is then reset.
            if (loginMode == 1) {
                startFacebookLoginPost(TransparencyActivity.instance, openid, null, token, usertype, showName);
            } else {
                String userId = SessionManager.getInstance().session.getUserId();
                String sessionToken = SessionManager.getInstance().session.getToken();
                startBindThirdPost(TransparencyActivity.instance, userId, openid, sessionToken, token, usertype, showName);
            }
            loginMode = 0;
        }

        @Override
        public void onSendMailCode(int registerType, String string_openid, String str_account, String str_mail, int type) {
            startMailCheckCodePost(FentezoApiFactory.getInstance().getCurrentActivity(), type, string_openid, str_account, str_mail, registerType);
        }

        @Override
        public void onBindMail(int usertype, String string_openid, String str_account, String str_mail, String str_checkcode) {
            startUserBindMailPost(FentezoApiFactory.getInstance().getCurrentActivity(), usertype, string_openid, str_account, str_mail, str_checkcode);
        }

        @Override
        public void onYkLogin(boolean isAutoLogin, boolean isYoukeClick) {
            Context context = FentezoApiFactory.getInstance().getCurrentActivity();
            getInstance();
            String string_account = UserPrefs.readString("ykaccount", context);
            String pwd = UserPrefs.readString("ykpwd", context);
            String token = null;
            // The stored token is sent only for auto login; a manual call sends a null token.
            if (isAutoLogin) {
                token = UserPrefs.readString("yktoken", context);
            }
            String string_openid = UserPrefs.readString("ykid", context);
            String userType = UserPrefs.readString("ykusertype", context);
            // A missing or "null" stored type defaults to TYPE_YK, so Integer.parseInt below
            // receives a number whenever this default applies.
            if (StringUtils.isNullOrEmptyOrNullString(userType)) {
                userType = String.valueOf(Constants.TYPE_YK);
            }
            String gp_showName = UserPrefs.readString("ykaccount", context);

            if(isYoukeClick){//点击游客登录时直接注册新的游客账号
                // Registers a new random account even when stored credentials exist.
                startUserRegPost(context, StringUtils.randomId(), StringUtils.randomId(), Constants.TYPE_YK);
            }else {
                int registerType = Integer.parseInt(userType);
                // Google and Facebook accounts take their display name from the provider-specific
                // key; other types keep the stored account name.
                if (registerType == Constants.TYPE_GOOGLE) {
                    gp_showName = UserPrefs.readString("gpshowaccount", context);
                } else if (registerType == Constants.TYPE_FACEBOOK) {
                    gp_showName = UserPrefs.readString("fbshowaccount", context);
                }
                Logger.warn("LoginActivity", "sdk_ykLogin: openid:" + string_openid + " name:" + string_account + " pwd:***, ykShowName:" + gp_showName);
                // && binds tighter than ||, so this logs in when both account and password are
                // present, or whenever the stored type is not TYPE_YK. For example, a TYPE_GOOGLE
                // entry with an empty password still logs in with its stored openid. Only a
                // TYPE_YK entry lacking an account or password registers a new random account.
                if ((!StringUtils.isNullOrEmptyOrNullString(string_account)) && (!StringUtils.isNullOrEmptyOrNullString(pwd)) || (registerType != Constants.TYPE_YK)) {
                    startUserLoginPost(context, string_openid, string_account, pwd, token, registerType, true, gp_showName);
                } else {
                    startUserRegPost(context, StringUtils.randomId(), StringUtils.randomId(), Constants.TYPE_YK);
                }
            }
        }

        @Override
        public void onForgetAccount(String gmail) {
           new ForgetAccountRequest().setEmail(gmail).post(TransparencyActivity.instance);
        }

        @Override
        public void onForgetPwd(int registerType, String account, String string_openid, String gmail, String code, String pwd) {
            startUserForgetPwdPost(FentezoApiFactory.getInstance().getCurrentActivity(), registerType, account, string_openid, gmail, code, pwd);
        }

        @Override
        public void onSwitchAccount() {
            if (TransparencyActivity.instance != null) {
                // The host activity is finished before the factory switches accounts on the
                // current activity.
                TransparencyActivity.instance.finish();
            }
            FentezoApiFactory.getInstance().switchAccount(FentezoApiFactory.getInstance().getCurrentActivity());
        }

        @Override
        public void onAccountLogin(String ptp, String string_account, String pwd, boolean b) {
            // ptp is sent as the openid, the type is fixed to TYPE_ACCOUNT, and the account name
            // doubles as the display name.
            getInstance().startUserLoginPost(FentezoApiFactory.getInstance().getCurrentActivity(), ptp, string_account,
                    pwd, null, Constants.TYPE_ACCOUNT, false, string_account);
        }

        @Override
        public void onRegister(String string_account, String pwd) {
            startUserRegPost(TransparencyActivity.instance, string_account, pwd, Constants.TYPE_ACCOUNT);
        }

        @Override
        public void onStartLogin() {
            startLoginFromStore();
        }
    };

    View.OnClickListener quickLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The quick login button uses auto login without the guest click, so the stored token
            // is sent along with the stored credentials.
            callback.onYkLogin(true,false);
        }
    };

    /**
     * Picks credentials by the stored "usertype": the Facebook keys, the Google keys, the TYPE_YK
     * keys, or else the latest account record for this game. With no record, it closes the quick
     * login dialog, clears dialogs, restarts the factory login flow and sends nothing. The
     * password is always sent empty.
     */
    private void startLoginFromStore() {
        Activity activity = FentezoApiFactory.getInstance()
                .getCurrentActivity();
        long loginType = UserPrefs.readLong("usertype", activity);

        String openid = null;
        String user_Name = null;
        String token = null;
        String showAccount = null;
        if (loginType == Constants.TYPE_FACEBOOK) {
            openid = UserPrefs.readString("fbid", activity);
            user_Name = UserPrefs.readString("fbname", activity);
            token = UserPrefs.readString("fbtoken", activity);
            showAccount = UserPrefs.readString("fbshowaccount", activity);
        } else if (loginType == Constants.TYPE_GOOGLE) {
            openid = UserPrefs.readString("gpid", activity);
            user_Name = UserPrefs.readString("gpname", activity);
            token = UserPrefs.readString("gptoken", activity);
            showAccount = UserPrefs.readString("gpshowaccount", activity);
        } else if (loginType == Constants.TYPE_YK) {
            openid = UserPrefs.readString("ykid", activity);
            user_Name = UserPrefs.readString("ykaccount", activity);
            token = UserPrefs.readString("yktoken", activity);
            String userType = UserPrefs.readString("ykusertype", activity);
            if (!StringUtils.isNullOrEmptyOrNullString(userType)) {
                // Only in the TYPE_YK branch can the stored ykusertype replace loginType, and that
                // replaced type is what gets sent.
                loginType = Long.parseLong(userType);
            }
            showAccount = user_Name;
        } else {
            OrderRecord orderRecord = AccountStore.getInstance()
                    .getLatestAccount(
                            FentezoApiFactory.getInstance()
                                    .getCurrentActivity(),
                            GameInfo.getInstance().getGameId());
            if (orderRecord == null) {
                if (TransparencyActivity.instance != null
                        && TransparencyActivity.instance.quickLoginDialog != null) {
                    TransparencyActivity.instance.quickLoginDialog
                            .dismissAllowingStateLoss();
                    TransparencyActivity.instance.clearDialogs();
                }
                FentezoApiFactory
                        .getInstance()
                        .login(FentezoApiFactory.getInstance()
                                .getCurrentActivity());
                return;
            }
            // The record's extra, remark and product name supply the openid, token and account
            // name.
            openid = orderRecord.getExtra();
            token = orderRecord.getRemark();
            user_Name = orderRecord.getProductName();
            showAccount = user_Name;
        }
        // The long type from prefs is narrowed to int for the request.
        startUserLoginPost(FentezoApiFactory.getInstance().getCurrentActivity(),
                openid, user_Name, "", token, (int) loginType, false, showAccount);
    }

    public void onYkLoginSuccess(int usertype, String openid, String string_account, String pwd, String facebookid, String user_name) {
        TransparencyActivity activity = TransparencyActivity.instance;
        // The session is updated even when no host activity exists; the prefs and the UI steps
        // below need one.
        SessionManager.getInstance().session.setAccount(string_account);
        // A null user_name makes the account name the nick name.
        if(user_name == null){
			SessionManager.getInstance().session.setNickName(string_account);
        }else {
			SessionManager.getInstance().session.setNickName(user_name);
        }
        SessionManager.getInstance().session.setPassword(pwd);
        SessionManager.getInstance().session.setUserId(openid);
        SessionManager.getInstance().session.setUserRegisterType(usertype);
        if (activity != null) {
            UserPrefs.writeString("ykaccount", string_account, activity);
            UserPrefs.writeString("ykpwd", pwd, activity);
            UserPrefs.writeString("ykusertype",
                    String.valueOf(usertype),
                    FentezoApiFactory.getInstance().getCurrentActivity());
            // A pending login user means this success completes a login. The account becomes the
            // extra shown in the welcome toast, the game is notified, and the field is cleared so
            // the user is handled only once.
            if (activity.pendingLoginUser != null) {
                activity.pendingLoginUser.setExtra(string_account);
                showWelcomeToast(activity.pendingLoginUser);
                notifyLoginResult(activity.pendingLoginUser);
                activity.pendingLoginUser = null;
            } else {
                // Without a pending user, a success alert is shown. Its button dismisses the
                // account dialog, clears dialogs, calls confirmExit with 0 and 2, and reopens the
                // start dialog.
                String message = InflaterUtils.getLocalizedString(activity, "YK_BIND_SUCC");
                DialogUtils.showAlertDialog(activity, null, message, activity, null, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (TransparencyActivity.instance.accountDialog != null) {
                            TransparencyActivity.instance.accountDialog.dismissAllowingStateLoss();
                        }
                        TransparencyActivity.instance.clearDialogs();
                        SessionManager.getInstance().confirmExit(FentezoApiFactory.getInstance().getCurrentActivity(),0,2,FentezoApiFactory.getInstance().getPairCallback());
                        TransparencyActivity.instance.showStartDialog();
                    }
                });
            }
        }
    }

    public void onBindMailSuccess(String string_mail) {
        TransparencyActivity activity = TransparencyActivity.instance;
        // Acts only with a live host activity, and expects bindMailDialog to have been shown,
        // since it is dismissed without a null check.
        if (activity != null) {
            SessionManager.getInstance().setSessionEmail(string_mail);
            String str = InflaterUtils.getLocalizedString(activity, "USER_BIND_MAIL_SUCC");
            ToastUtils.showToast(activity, str);
            activity.bindMailDialog.dismissAllowingStateLoss();
            activity.showUserCenterDialog();
        }
    }

    public void onChangePwdSuccess() {
        TransparencyActivity activity = getInstance().getActivity();
        String msg = InflaterUtils.getLocalizedString(FentezoApiFactory.getInstance().getCurrentActivity(), "USER_CHANGE_PWD_SUCC");
        ToastUtils.showToast(FentezoApiFactory.getInstance().getCurrentActivity(), msg);
        // After the password change, confirmExit is called with 1 and 2, then the login dialog is
        // shown again if a host activity is live.
        SessionManager.getInstance().confirmExit(FentezoApiFactory.getInstance().getCurrentActivity(), 1, 2, FentezoApiFactory.getInstance().getPairCallback());
        if (activity != null) {
            activity.clearDialogs();
            activity.showLoginDialog();
        }
    }

    public void notifyLoginResult(UserInfo user) {
        TransparencyActivity transparencyActivity = TransparencyActivity.instance;
        if (transparencyActivity != null) {
            // The host activity is closed before the game's user callback receives the user.
            transparencyActivity.closeActivity();
        }

        if (FentezoApiFactory.getInstance().getUserCallback() != null) {
            FentezoApiFactory.getInstance().getUserCallback().onSuccess(user);
        }
    }

    public TransparencyActivity getActivity() {
        return TransparencyActivity.instance;
    }

    public void handleLoginResult(UserInfo user) {
        TransparencyActivity activity = getActivity();
        // The quick login dialog is dismissed and cleared first, on every result.
        if (activity != null && activity.quickLoginDialog != null) {
            activity.quickLoginDialog.dismissAllowingStateLoss();
            activity.quickLoginDialog = null;
        }

        // Status 1 closes the register, start and login dialogs and clears their fields. TYPE_YK
        // users then get the guest notice dialog, without a toast or a callback here. Every other
        // type gets the welcome toast and notifyLoginResult.
        if (user.getStatus() == 1) {
            if (activity != null) {
                if (activity.registerDialog != null) {
                    activity.registerDialog.dismissAllowingStateLoss();
                    activity.registerDialog = null;
                }
                if (activity.startDialog != null) {
                    activity.startDialog.dismissAllowingStateLoss();
                    activity.startDialog = null;
                }
                if (activity.loginDialog != null) {
                    activity.loginDialog.dismissAllowingStateLoss();
                    activity.loginDialog = null;
                }
            }
            if (user.getUserType() == Constants.TYPE_ACCOUNT) {
                showWelcomeToast(user);
                notifyLoginResult(user);
            } else if (user.getUserType() == Constants.TYPE_YK) {
                if (activity != null ) {
                    activity.showGuestNoticeDialog(user);
                }
            }else {
                showWelcomeToast(user);
                notifyLoginResult(user);
            }
        } else if (activity != null) {
            // quickLoginDialog was cleared above, so only the other three dialogs decide this.
            // With none open, the activity closes and the callback fires; otherwise the callback
            // fires and the activity stays open. With no host activity and a status other than 1,
            // nothing happens.
            if (activity.registerDialog == null
                    && activity.startDialog == null
                    && activity.loginDialog == null
                    && activity.quickLoginDialog == null) {
                notifyLoginResult(user);
            } else {
                if (FentezoApiFactory.getInstance().getUserCallback() != null) {
                    FentezoApiFactory.getInstance().getUserCallback()
                            .onSuccess(user);
                }
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook helper is the only handler consulted; false means the result was not
        // consumed.
        if (FacebookLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    public void registerLoginListener(PayDialog.PayDialogBuilder builder) {
		// The payment dialog gets the mode-2 listeners, which make social logins bind to the
		// current account.
		FacebookLoginHelper.getInstance().registerLoginButtons(builder);
	}

    public void registerAccountListener(UserBindDialog.Builder builder) {
        builder.setBindListener(callback);
    }

    public void registerSocialListener(LoginAllDialog.Builder builder) {
        // The social dialog gets the mode-1 listeners, plus the quick login button wired to
        // onYkLogin(true, false).
        FacebookLoginHelper.getInstance().registerSocialButtons(builder);
        builder.setYkLoginListener(quickLoginListener);
    }

    public void registerUserLoginListener(UserLoginDialog.LoginBuilder builder) {
        FacebookLoginHelper.getInstance().registerAccountButtons(builder);
        builder.setLoginCallback(callback);
    }

    public void registerQuickLoginListener(QuickLoginDialog.QuickLoginBuilder builder){
        builder.setLoginCallback(callback);
    }

    public void registerRegisterListener(RegisterDialog.RegisterBuilder builder) {
	    builder.setRegisterCallback(callback);
    }

    public void setLoginInProgress(boolean loginProgress){
        loginInProgress = loginProgress;
    }

    public void registerBindMailListener(UserBindMailDialog.Builder builder){
	    builder.setCallback(callback);
    }


    public void registerUserCenterListener(UserCenterDialog.UserCenterDialogBuilder builder) {
        builder.setCallback(callback);
    }

    public void registerChangePwdListener(ChangePwdDialog.Builder builder) {
        builder.setCallback(callback);
    }

    public void registerUserListener(UserInfoDialog.UserInfoDialogBuilder builder) {
        builder.setLogoutCallback(callback);
    }

    public void registerFindAccountListener(UserMailFindAccountDialog.MailBuilder builder) {
        builder.setBindCallback(callback);
    }

    public void openTransparencyPage(Activity activity) {
        // Every open...Page method requires valid GameInfo and shows a toast otherwise. With no
        // live host, it starts TransparencyActivity with a start code. A live host is reused: this
        // one shows the web dialog, recharge shows the start dialog, login shows the user center,
        // and bind does nothing.
        if (GameInfo.getInstance().isValid()) {
            if (getActivity() == null) {
                Intent intent = new Intent(activity, TransparencyActivity.class);
                intent.putExtra("start", Constants.START_TRANSPARENCY);
                activity.startActivity(intent);
            } else {
                getActivity().showWebDialog();
            }
        } else {
            ToastUtils.showToast(activity, "SDK没有初始化");
        }
    }

    public void openRechargePage(Context mContext) {
        if (GameInfo.getInstance().isValid()) {
            if (getActivity() == null) {
                // mContext must be an Activity here, since it is cast before the intent is built.
                Activity activity = (Activity) mContext;
                Intent intent = new Intent(activity, TransparencyActivity.class);
                intent.putExtra("start", Constants.START_RECHARGE);
                activity.startActivity(intent);
            } else {
                getActivity().showStartDialog();
            }
        } else {
            ToastUtils.showToast(mContext, "SDK没有初始化");
        }
    }

    public void openBindPage(Context mContext) {
        if (GameInfo.getInstance().isValid()) {
            if (getActivity() == null) {
                Activity activity = (Activity) mContext;
                Intent intent = new Intent(activity, TransparencyActivity.class);
                intent.putExtra("start", Constants.START_BIND);
                activity.startActivity(intent);
            }
        } else {
            ToastUtils.showToast(mContext, "SDK没有初始化");
        }
    }

    public void openLoginPage(Context mContext) {
        if (GameInfo.getInstance().isValid()) {
            if (getActivity() == null) {
                Activity activity = (Activity) mContext;
                Intent intent = new Intent(activity, TransparencyActivity.class);
                intent.putExtra("start", Constants.START_LOGIN);
                activity.startActivity(intent);
            } else {
                getActivity().showUserCenterDialog();
            }
        } else {
            ToastUtils.showToast(mContext, "SDK没有初始化");
        }
    }

    public void showWelcomeToast(UserInfo userInfo) {
        Activity activity = FentezoApiFactory.getInstance().getCurrentActivity();
        String localizedString = InflaterUtils.getLocalizedString(activity, "login_welcome_toast");

        String displayName;
        // The extra takes precedence over the token as the display name, and one of them must be
        // non-null.
        if (userInfo.getExtra() != null) {
            displayName = userInfo.getExtra();
        } else {
            displayName = userInfo.getToken();
        }

        // Names longer than 6 characters are cut to 6 plus "..."; for example "playerOne" becomes
        // "player...".
        if (displayName.length() > 6) {
            String sub = displayName.substring(0, 6);
            displayName = sub + "...";
        }

        // The localized string is a format pattern that receives the name, and the user type is
        // passed to the toast, which shows for 3000 at the top of the screen.
        CustomToast t = CustomToast.makeText(activity, String.format(localizedString, displayName), userInfo.getUserType(), 3000);
        t.setGravity(Gravity.TOP, 0, 0);
        t.show();
    }
}
