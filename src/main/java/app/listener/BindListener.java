/*
 * Every method is void, so each call hands the login flow a request built from what a screen
 * collected and gets no answer back; the eleven methods cover account, guest, social and mail
 * flows.
 */
package app.listener;

/**
 * What the SDK's screens ask of the login flow; app.login.LoginManager.callback implements it.
 */
public interface BindListener {
    void onBindUser(String openid, String oldAccount, String account, String pwd);

    void onSocialLogin(int usertype, String openid, String token, String account, String showName);

    void onSendMailCode(int registerType, String openid, String account, String mail, int sendType);

    void onBindMail(int usertype, String openid, String account, String mail, String checkCode);

    void onYkLogin(boolean isAutoLogin, boolean isYoukeClick);

    void onForgetAccount(String mail);

    /**
     * One call carries the whole reset: the account or mail identity, the mailed code and the new
     * pwd together.
     */
    void onForgetPwd(int registerType, String account, String openid, String mail, String code, String pwd);

    void onSwitchAccount();

    void onAccountLogin(String openid, String account, String pwd, boolean autoLogin);

    void onRegister(String account, String pwd);

    void onStartLogin();
}
