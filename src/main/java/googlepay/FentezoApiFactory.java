/*
 * Acts as the single entry point the host game calls into. init reads the bundled settings, fills
 * GameInfo and the API base URL, and wires the current activity into ActivityResultHandler and
 * PayManager. Only after all that does it set the initialized flag, which login, startLogin,
 * openPayCenter and showRelogin check before doing anything. The last activity passed to init or
 * to a login or pay-center call is kept in a static field and reused by logout, showRelogin and
 * getCurrentActivity. Lifecycle hooks onPause, onResume and destroy must be forwarded by the host
 * to drive the pay-record timer and Adjust session tracking.
 */
package googlepay;

import app.login.FacebookLoginHelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.facebook.AccessToken;

import handler.ActivityResultHandler;
import app.dialog.DialogUtils;
import app.login.LoginManager;
import app.util.AccountStore;
import app.util.AppSettings;
import app.util.Logger;
import app.util.UserPrefs;
import app.util.ValueHolder;
import config.Constants;
import fentezo.core.ApiUrls;
import fentezo.core.GameInfo;
import fentezo.core.PayRecordManager;
import fentezo.core.SessionManager;
import pay.manager.PayManager;

import java.util.Locale;

public class FentezoApiFactory {
    /**
     * Creates the instance on the first call and returns that same object afterwards, so
     * callbacks, language and flags set through the setters are shared by every caller.
     */
    public  static FentezoApiFactory getInstance() {
        if (instance == null) {
            instance = new FentezoApiFactory();
        }
        return instance;
    }

    private FentezoApiFactory() {

    }

    /**
     * Static and shared by all calls. It is overwritten by init, login, startLogin and
     * openPayCenter, and read by logout, showRelogin and getCurrentActivity, so it always holds
     * whichever activity was passed last.
     */
    private static Activity currentActivity;


    private static FentezoApiFactory instance;

    /**
     * Becomes true only at the end of an init that got past loading the settings file. If init
     * returned early it stays false, and the guarded methods log an error and return.
     */
    private boolean initialized = false;

    protected UserInfo.UserCallback userCallback;
    private UserInfo.PairCallback pairCallback;
    private UserInfo.CodeCallback codeCallback;

    /**
     * An empty value means no language has been chosen yet, and init then derives one from the
     * device locale; a value given earlier through setLanguage is kept as it is.
     */
    private String language = "";
    /**
     * When true, every onResume reopens the relogin page through showRelogin.
     */
    private boolean resumeLogin = false;
    /**
     * Written only through setAutoLogin and read only through getAutoLogin.
     */
    private boolean autoLogin = false;

    // 在 init 之后调用
    public void onInitialized() {

    }

    public void onActivityReady(Activity activity) {

    }

    /**
     * Does not charge anything itself: it asks PayManager to load the given product list.
     * purchase is the call that starts a payment.
     */
    public void pay(Activity activity, String productList) {
        PayManager.getInstance().initProductList(activity, productList);

    }

    // 发起支付请求
    public void purchase(Activity activity, PaymentInfo payInfo) {
        // Hands the payment details to PayManager's transparent activity without checking init or
        // login, unlike openPayCenter.
        PayManager.getInstance().startTransparencyActivity(activity, payInfo);
    }

    public void openPayCenter(Activity activity) {
        if(!initialized){
            Logger.error("FentezoApiFactory","FentezoApiFactory 未初始化");
            return;
        }
        // Returns silently, with no log or callback, when SessionManager holds no session token.
        boolean islogin= FentezoApiFactory.getInstance().isLoggedIn();
        if(!islogin){
            return;
        }
        currentActivity = activity;
        // LoginManager receives the activity saved just above.
        LoginManager.getInstance().startUserInfoPost(currentActivity);

    }


    // 认证方法
    public void login(Activity activity) {
        if(!initialized){
            Logger.error("FentezoApiFactory","FentezoApiFactory 未初始化");
            return;
        }
        // This check comes after the init check, so a null activity passed before init logs only
        // the init error.
        if (activity == null) {
            Logger.error("FentezoApiFactory", "fun#login context is null");
            return;
        }
        currentActivity = activity;
        // Opens the same recharge page that startLogin opens when no user type is stored.
        LoginManager.getInstance().openRechargePage(currentActivity);
    }

    // startLogin 认证方法
    public void startLoginDefault(Activity activity){
        // Always passes true for autoLogin.
        this.startLogin(activity,true);
    }
    public void startLogin(Activity activity, boolean autoLogin){
        if(!initialized){
            Logger.error("FentezoApiFactory","FentezoApiFactory 未初始化");
            return;
        }

        if (activity == null) {
            Logger.error("FentezoApiFactory", "fun#startlogin context is null");
            return;
        }

        currentActivity = activity;
        // Any stored user type other than 0 takes the bind-page branch. logout writes usertype
        // back to 0, so right after a logout this call opens the recharge page instead.
        long usertype = UserPrefs.readLong("usertype",currentActivity);
        if(usertype != 0L){
            LoginManager.getInstance().openBindPage(currentActivity);
        }else{
            Logger.warn("FentezoApiFactory", "usertype, 直接showLoginDialog");
            LoginManager.getInstance().openRechargePage(currentActivity);
        }
    }

    // 登出处理方法
    public void logout() {
        // Clears the stored account, blanks every saved credential key and resets usertype to 0.
        // After that, switchAccount closes the session and, for Facebook logins, the Facebook
        // session too.
        AccountStore.getInstance().clearYkAccount(currentActivity);
        UserPrefs.writeString("ykaccount","",currentActivity);
        UserPrefs.writeString("ykpwd","",currentActivity);
        UserPrefs.writeString("ykid","",currentActivity);
        UserPrefs.writeString("yktoken","",currentActivity);
        UserPrefs.writeString("ykusertype","",currentActivity);
        UserPrefs.writeLong("usertype",0l,currentActivity);
        this.switchAccount(currentActivity);
    }

    public UserInfo.CodeCallback getCodeCallback() {
        return codeCallback;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getLanguage() {
        return this.language;
    }

    public UserInfo.UserCallback getUserCallback() {
        return userCallback;
    }

    public UserInfo.PairCallback getPairCallback() {
        return pairCallback;
    }

    public  boolean getAutoLogin(){
        return this.autoLogin;
    }

    /**
     * enabled switches Logger output on or off globally for the whole SDK.
     */
    public void init(Context context,boolean enabled) {
        if (context == null) {
            Logger.error("FentezoApiFactory", "初始化上下文为空");
            return;
        }
        if (this.language.equals("")) {
            Configuration config = context.getResources().getConfiguration();
            Locale locale;
            // getLocales exists only from API 24; older releases expose only config.locale. Index
            // 0 is the user's top-preference locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
            // isSupported always returns true, so the full tag such as en-US is stored rather than
            // the bare code en.
            if (FentezoSettings.getInstance().isSupported(context)) {
                this.language = locale.toLanguageTag();
            } else {
                this.language = locale.getLanguage();
            }
        }
        Log.d("FentezoApiFactory", "init .angLocale: " + this.language);

        Logger.enabled = enabled;

        // The cast throws ClassCastException if the context is not an Activity, for example an
        // application context.
        currentActivity = (Activity) context;

        ValueHolder.getInstance().setValue(1);

        // The secure store is set up only while the first-init flag is set. setFirstInit(false)
        // near the end clears that flag, but only when init gets that far.
        if (AppSettings.getInstance().isFirstInit(context)) {
            AppSettings.getInstance().initSecureStore(context);
        }

        // If the settings asset is missing or empty, init stops here with initialized still false,
        // which leaves every guarded method inert.
        if (!FentezoSettings.getInstance().loadSettings(context)) {
            Logger.error("FentezoApiFactory", "assets 没有找到 hcplaysettings.json文件");
            return;
        }

        // These values come from the JSON keys gameid, gamename, app_channel and access_key. A
        // missing key yields an empty string rather than an exception.
        GameInfo info = GameInfo.getInstance();
        info.setGameId(FentezoSettings.getInstance().getGameId(context));
        info.setGameName(FentezoSettings.getInstance().getGameName(context));
        info.setAppChannel(FentezoSettings.getInstance().getAppChannel(context));
        info.setSignKey(FentezoSettings.getInstance().getAccessKey(context));

        ApiUrls.setBaseUrl(FentezoSettings.getInstance().getGameUrl(context));

        ActivityResultHandler.getInstance().setActivity(currentActivity);

        PayManager.getInstance().onCreate(currentActivity);

        AppSettings.getInstance().setFirstInit(context, false);

        // The flag must be set before this branch, because showRelogin checks it and would
        // otherwise return at once.
        this.initialized = true;
        // When the result handler is ready, its state is resumed and code 1 is sent to the host's
        // code callback if one was set; otherwise the relogin page opens.
        if (ActivityResultHandler.getInstance().isReady()) {
            ActivityResultHandler.getInstance().resume(currentActivity);
            if(FentezoApiFactory.getInstance().getCodeCallback()!=null){
                FentezoApiFactory.getInstance().getCodeCallback().onCode(1);
            }
        } else {
            this.showRelogin(currentActivity);
        }
        this.onInitialized();
    }

    public void setCodeCallback(UserInfo.CodeCallback codeCallback) {
        this.codeCallback = codeCallback;
    }

    public void setUserCallback(UserInfo.UserCallback userCallback) {
        this.userCallback = userCallback;
    }

    public void setPairCallback(UserInfo.PairCallback pairCallback) {
        this.pairCallback = pairCallback;
    }

    public boolean isLoggedIn() {

        // Being logged in means only that a non-empty session token is held; both null and empty
        // count as logged out.
        String sessionToken = SessionManager.getInstance().getSessionAccount();
        Logger.warn("FentezoApiFactory", "islogin:"+!TextUtils.isEmpty(sessionToken));
        return !TextUtils.isEmpty(sessionToken);

    }
    public void switchAccount(Activity activity){
        // facebook logout
        if (SessionManager.getInstance().session.getUserRegisterType()== Constants.LOGIN_TYPE_FACEBOOK) {
            // Facebook is logged out only when its current token exists and has not expired.
            AccessToken accessToken =  AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {

                FacebookLoginHelper.getInstance().logOut();
            }
        }
        // Passes the stored pairCallback, which is null unless setPairCallback was called earlier.
        SessionManager.getInstance().confirmExit(activity, 0, 1, pairCallback);
    }

    public void destroy() {
        // Cancels the pay-record timer and dismisses the dialog DialogUtils last stored, if it is
        // still showing. It does not reset initialized or the callbacks.
        PayRecordManager.getInstance().cancelTimer();
        if (DialogUtils.currentDialog != null && DialogUtils.currentDialog.isShowing()) {
            DialogUtils.currentDialog.dismiss();
        }

    }

    public void onPause(Activity activity) {
        PayRecordManager.getInstance().pauseTimer();

        Adjust.onPause();
    }

    public void onResume(Activity activity) {

        // Mirrors onPause in reverse: the timer resumes, the relogin page reopens if
        // setResumeLogin(true) was called, and then Adjust resumes.
        PayRecordManager.getInstance().resumeTimer();

        if (this.resumeLogin) {
            this.showRelogin(activity);
        }

        Adjust.onResume();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setResumeLogin(boolean enabled) {
        this.resumeLogin = enabled;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void showRelogin(Activity activity) {
        if (!this.initialized) {
            Logger.error("FentezoApiFactory", "FentezoApiFactory 未初始化");
            return;
        }
        // Uses the stored currentActivity, not the activity argument.
        LoginManager.getInstance().openTransparencyPage(currentActivity);
    }

}
