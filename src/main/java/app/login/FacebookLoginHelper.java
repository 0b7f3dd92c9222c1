/*
 * Connects Facebook SDK login to LoginManager and also turns a server order reply into the next
 * payment step. A lazily created singleton registers one Facebook callback. On success, that
 * callback reads the token's user id and token plus a display name, then posts either a login or a
 * bind request, chosen by LoginManager.loginMode, and resets the mode to 0. The click listeners
 * set loginMode before starting Facebook or Google sign-in on TransparencyActivity.instance: 1
 * from the account dialogs, 2 from the payment dialog. Activity results must be passed through
 * onActivityResult, or the Facebook callback never fires.
 */
package app.login;

import com.facebook.login.LoginResult;

import handler.ActivityResultHandler;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.fenrevo.paysdk.activity.TransparencyActivity;

import app.dialog.LoginAllDialog;
import app.dialog.PayDialog;
import app.dialog.UserLoginDialog;

import account2.PlaceOrderPost;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.ToastUtils;

import config.Constants;

import googlepay.FentezoApiFactory;

import fentezo.core.PayOrder;
import fentezo.core.PayRecordManager;
import fentezo.core.SessionManager;

import java.util.Arrays;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import pay.manager.PayManager;
import pay.manager.PayResultCallback;

public class FacebookLoginHelper {
	/**
	 * Created without locking on the first getInstance call.
	 */
	private static FacebookLoginHelper instance;
	/**
	 * Stays null when the Facebook SDK was not initialized at creation time, and onActivityResult
	 * then returns false.
	 */
	private CallbackManager facebookManager;

	public static FacebookLoginHelper getInstance() {
		if (instance == null) {
			instance = new FacebookLoginHelper();
			// initFacebook runs once, right after construction, so an SDK that becomes initialized
			// later never gets a callback from this instance.
			instance.initFacebook();
		}
		return instance;
	}

	private void initFacebook() {
		if (FacebookSdk.isInitialized()) {
			facebookManager = CallbackManager.Factory.create();
			// Registers with the SDK's global login manager, whose simple name clashes with this
			// package's LoginManager, hence the fully qualified name.
			com.facebook.login.LoginManager.getInstance().registerCallback(facebookManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					handleLoginSuccess(loginResult);
				}

				@Override
				public void onError(FacebookException error) {
					Logger.warn("LoginActivity", "facebook login error:"
							+ error.getMessage());
					// A toast needs a live host activity; without one the error is only logged.
					if (TransparencyActivity.instance != null) {
						ToastUtils.showToast(TransparencyActivity.instance,
								error.getMessage());
					}
				}

				@Override
				public void onCancel() {
					Logger.warn("LoginActivity", "facebook login onCancel:");
					// Only logs whether a usable token still exists after the cancel; no request
					// is sent either way.
					if (com.facebook.AccessToken.getCurrentAccessToken() == null) {
						Logger.warn("LoginActivity",
								"Login unSuccessful..Please contact developer... ");
					} else {
						Logger.warn("LoginActivity", "Login Successful. ");
					}
				}

				// Facebook登录成功后,向服务端发送登录或绑定请求
				public void handleLoginSuccess(LoginResult result) {
					Logger.warn("LoginActivity",
							"FacebookCallback onSuccess!!!!!");
					// The Facebook user id is sent as the open id and the access token as the
					// third-party token.
					String string_openid = result.getAccessToken().getUserId();
					String access_token = result.getAccessToken().getToken();

					Activity activity = FentezoApiFactory.getInstance()
							.getCurrentActivity();
					String defaultName = InflaterUtils.getLocalizedString(activity, "fb_account");
					// The Profile may not be loaded right after login, in which case the localized
					// "fb_account" string is used as the display name.
					Profile current_userProfile = Profile.getCurrentProfile();
					String showName = null;
					if (current_userProfile != null) {
						showName = current_userProfile.getName();
					} else {
						showName = defaultName;
					}

					// Mode 1, set by the account-dialog buttons, logs in as this Facebook user.
					// Any other value, including 2 from the payment dialog, binds the Facebook
					// account to the user in the current session.
					if (LoginManager.getInstance().loginMode == 1) {
						LoginManager.getInstance().startFacebookLoginPost(activity, string_openid, null, access_token, Constants.TYPE_FACEBOOK, showName);
					} else {
						// The session's user id and token identify the account that receives the
						// bind.
						String userId = SessionManager.getInstance().session.getUserId();
						String token = SessionManager.getInstance().session.getToken();
						LoginManager.getInstance().startBindThirdPost(activity, userId, string_openid, token, access_token, Constants.TYPE_FACEBOOK, showName);
					}

					// Reset after each success, so a later result is not handled with a stale
					// mode.
					LoginManager.getInstance().loginMode = 0;
				}
			});
		}
	}

	/* 确保在 onActivityResult 被重写的时候调用相应的模块 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns whether the Facebook callback manager consumed the result. False without a
		// manager lets LoginManager report the result as unhandled.
		if (facebookManager != null) {
			Logger.warn("LoginActivity", "fb onActivityResult!!!");
			return facebookManager.onActivityResult(requestCode, resultCode,
					data);
		} else {
			return false;
		}
	}

	public void logOut() {
		com.facebook.login.LoginManager.getInstance().logOut();
	}

	// 支付过程中触发Facebook登陆,不存在直接login的操作
	View.OnClickListener fbLoginClickListener = new View.OnClickListener() {
		// Payment-dialog Facebook button: mode 2 makes the success callback bind instead of log
		// in. A still-valid token is logged out first so the SDK asks for login again instead of
		// reusing the old session.
		@Override
		public void onClick(View v) {
			if (TransparencyActivity.instance != null) {
				LoginManager.getInstance().loginMode = 2;
				com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
				if(accessToken != null && ! accessToken.isExpired() ){
					com.facebook.login.LoginManager.getInstance().logOut();
				}
				Log.d("LoginActivity", "logInWithReadPermissions!!");
				com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(TransparencyActivity.instance,
						Arrays.asList(new String[] { "public_profile" }));
			}
		}
	};

	// 支付过程中触发GooglePlay登陆,不存在直接login的操作
	View.OnClickListener gpLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets mode 2 and starts Google sign-in on the host activity; does nothing when no
			// host activity is live.
			if (TransparencyActivity.instance != null) {
				LoginManager.getInstance().loginMode = 2;
				ActivityResultHandler.getInstance().getGoogleSignIn().signIn(TransparencyActivity.instance);
			}
		}
	};

	// 支付触发的Twitter登陆,暂不支持该方式登陆
	View.OnClickListener twLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginManager.getInstance().loginMode = 2;
		}
	};

	/*****
	 * 添加登录按钮的回调事件通过Builder注入事件
	 * 用于区分走facebook登录流程，还是走google登陆流程
	 *********/
	public void registerLoginButtons(PayDialog.PayDialogBuilder builder) {
		// The keys "fb", "gp" and "tw" select which dialog button receives each listener.
		builder.putListener("fb", fbLoginClickListener);
		builder.putListener("gp", gpLoginClickListener);
		builder.putListener("tw", twLoginClickListener);
	}

	//社交第三方登陆走这里
	public void loginWithFacebook() {
		// A valid cached token is reused only when a cached Profile also exists, since the profile
		// name supplies the display name. Otherwise the SDK session is logged out and a fresh
		// login runs, whose result reaches handleLoginSuccess with mode 1.
		if (TransparencyActivity.instance != null) {
			LoginManager.getInstance().loginMode = 1;
			com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
			if(accessToken != null && ! accessToken.isExpired() ){
				String string_openid = accessToken.getUserId();
				String tk = accessToken.getToken();

				//检查本地是否有当前用户资料
				Profile current_userProfile = Profile.getCurrentProfile();
				if(current_userProfile != null){
					String showName = current_userProfile.getName();
					// Sends a login with a null session token and the Facebook token as the
					// third-party token.
					LoginManager.getInstance().startFacebookLoginPost(FentezoApiFactory.getInstance().getCurrentActivity(),
						string_openid, null, tk, Constants.TYPE_FACEBOOK, showName);
				}else{
					com.facebook.login.LoginManager.getInstance().logOut();
					com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(TransparencyActivity.instance,
							Arrays.asList(new String[] { "public_profile" }));
				}
			}else{
				com.facebook.login.LoginManager.getInstance().logOut();
				com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(TransparencyActivity.instance,
						Arrays.asList(new String[] { "public_profile" }));
			}
		}
	}

	//社交第三方登陆走这里
	public void loginViaWebPage() {
		// Starts Google sign-in with mode 1, the same mode the account dialogs use for Facebook.
		if (TransparencyActivity.instance != null) {
			LoginManager.getInstance().loginMode = 1;
			ActivityResultHandler.getInstance().getGoogleSignIn().signIn(TransparencyActivity.instance);
		}
	}

	View.OnClickListener fbLoginListener = new View.OnClickListener() {
		// These account-dialog listeners use mode 1, so their results log in; the payment-dialog
		// listeners above use mode 2, so theirs bind.
		@Override
		public void onClick(View v) {
			loginWithFacebook();
		}
	};

	View.OnClickListener gpLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loginViaWebPage();
		}
	};

	View.OnClickListener twLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginManager.getInstance().loginMode = 1;
		}
	};

	public void registerAccountButtons(UserLoginDialog.LoginBuilder builder) {
        // The user login dialog takes its listeners through addThirdPartyListener rather than
        // putListener.
        builder.addThirdPartyListener("fb", fbLoginListener);
        builder.addThirdPartyListener("gp", gpLoginListener);
        builder.addThirdPartyListener("tw", twLoginListener);
    }

	public void registerSocialButtons(LoginAllDialog.Builder builder) {
        builder.putListener("fb", fbLoginListener);
        builder.putListener("gp", gpLoginListener);
        builder.putListener("tw", twLoginListener);
    }

	/**
	 * 处理服务端下单返回的订单号
	 * @param placeOrderRequest
	 * @param response
	 */
    public void handleOrderResponse(PlaceOrderPost placeOrderRequest, JSONObject response) {
		// Declared outside the try so the catch can still record it; it is null when reading
		// "order_id" failed.
		String sdkOrderId = null;
		try {
			sdkOrderId = response.getString("order_id");
			// The order id is stored on the pay request for every payType, but only payType 1
			// continues below.
			placeOrderRequest.payRequest.setSdkOrderId(sdkOrderId);
			if (placeOrderRequest.payType == 1) {
				Logger.debug("LoginActivity",
						"[支付流程]:服务端下单google支付成功");
				// With a live host activity, the order is recorded locally and the payment UI
				// opens. Without one, the order is recorded with an error message under codeType9
				// and the payment UI is closed with code -3.
				if (TransparencyActivity.instance != null) {
					PayOrder payOrder = new PayOrder();
					payOrder.setProductId(placeOrderRequest.productId);
					payOrder.setSdkOrderId(sdkOrderId);
					payOrder.setPayType(placeOrderRequest.payType);

					// 更新本地订单信息
					PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType2, payOrder);
					PayManager.getInstance().showPayUiError(TransparencyActivity.instance, placeOrderRequest.payType, placeOrderRequest.payRequest, new PayResultCallback());
				} else {
					PayOrder payInfo = new PayOrder();
					payInfo.setProductId(placeOrderRequest.productId);
					payInfo.setSdkOrderId(sdkOrderId);
					payInfo.setPayType(placeOrderRequest.payType);
					payInfo.setMsg("SDK客户端异常");
					PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType9, payInfo);
					// 发起支付的页面不存在,直接回调接口
					PayManager.getInstance().closeTransparencyUi(-3, "SDK异常");
				}
			}
		} catch (JSONException e) {
			// 解析服务端数据异常
			PayOrder payInfo = new PayOrder();
			// A failed parse is recorded under the same failure type as a missing host, but the UI
			// closes with code -2 instead of -3.
			payInfo.setProductId(placeOrderRequest.productId);
			payInfo.setSdkOrderId(sdkOrderId);
			payInfo.setPayType(placeOrderRequest.payType);
			payInfo.setMsg("接收服务端数据异常");
			PayRecordManager.getInstance().recordPayment(PayRecordManager.codeType9, payInfo);

			e.printStackTrace();
			PayManager.getInstance().closeTransparencyUi(-2, "数据异常");
		}
	}
}
