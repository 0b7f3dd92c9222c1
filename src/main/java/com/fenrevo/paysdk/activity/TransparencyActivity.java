/*
 * Hosts the SDK's login, account and payment screens as dialogs shown over a transparent activity.
 * In onCreate, handleStartIntent reads the "start" extra and opens the first dialog. Each show
 * method builds its dialog through a builder, wires it to listener fields on this class, in most
 * cases registers the builder with LoginManager, and keeps the result in a field that blocks a
 * second copy while set. Moving between screens goes through clearDialogs and then another show
 * method, and closing from the dialogs goes through closeActivity. A static instance lets static
 * code show and dismiss a shared progress dialog, and pendingLoginUser holds a guest login until a
 * screen reports it to LoginManager.
 */
package com.fenrevo.paysdk.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import app.dialog.AgreementDialog;
import app.dialog.ChangePwdDialog;
import app.dialog.FindPasswordDialog;
import app.dialog.LoginAllDialog;
import app.dialog.PayDialog;
import app.dialog.PaySelectDialog;
import app.dialog.QuickLoginDialog;
import app.dialog.RegisterDialog;
import app.dialog.ResultDialog;
import app.dialog.UserBindDialog;
import app.dialog.UserBindMailDialog;
import app.dialog.UserCenterDialog;
import app.dialog.UserInfoDialog;
import app.dialog.UserLoginDialog;
import app.dialog.UserMailFindAccountDialog;

import app.login.LoginManager;
import app.util.InflaterUtils;
import app.util.ToastUtils;
import app.util.UserPrefs;
import app.util.ValueHolder;

import config.Constants;

import googlepay.FentezoSettings;
import googlepay.PaymentInfo;
import googlepay.UserInfo;

import pay.manager.PayManager;

import handler.ActivityResultHandler;

import org.json.JSONArray;
import org.json.JSONException;

public class TransparencyActivity extends PayBaseActivity {
	/**
	 * Set in onCreate only after the ValueHolder check passes, and cleared in onDestroy only while
	 * it still points to this object, so a newer activity keeps its reference when an older one is
	 * destroyed later; the static progress methods do nothing when it is null.
	 */
	public static TransparencyActivity instance;
	/**
	 * Each dialog field is null until its show method builds that dialog and goes back to null in
	 * clearDialogs; while it is non-null, the matching show method builds nothing.
	 */
	public UserLoginDialog loginDialog = null;
	public QuickLoginDialog quickLoginDialog;
	public UserCenterDialog userCenterDialog;
	public UserBindMailDialog bindMailDialog;
	public PaySelectDialog settingsDialog;
	public ChangePwdDialog changePwdDialog;
	public FindPasswordDialog findPasswordDialog;
	public UserMailFindAccountDialog findAccountDialog;
	public UserBindDialog accountDialog;
	public RegisterDialog registerDialog;
	public LoginAllDialog startDialog = null;
	public UserInfoDialog userInfoDialog;
	private PayDialog payDialog = null;
	/**
	 * Guest user held from showGuestNoticeDialog until a listener passes it to
	 * LoginManager.notifyLoginResult; while it is set, cancelListener and the back-to-user-center
	 * listeners report this user instead of closing or navigating.
	 */
	public UserInfo pendingLoginUser = null;
	public ResultDialog resultDialog;
	public AgreementDialog webDialog;
	/**
	 * Reached through instance by the static methods; null when no progress dialog exists, and
	 * dismissProgressDialog always resets it so the next show creates a new one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Callable from any thread: the work is posted to the UI thread, and a dialog that is already
	 * showing is left alone, so repeated calls show a single spinner.
	 */
	public static void showProgressDialog() {
		if (instance == null) {
			return;
		}

		instance.runOnUiThread(new Runnable() {
			public void run() {
				// instance can become null after onDestroy, between posting and running; the
				// NullPointerException raised here then ends the run without showing anything.
				try {
					if (TransparencyActivity.instance.progressDialog != null) {
						if (TransparencyActivity.instance.progressDialog.isShowing()) {
							return;
						}
					}
				}catch (NullPointerException e){
					e.printStackTrace();
					return;
				}
                TransparencyActivity.instance.progressDialog = new android.app.ProgressDialog(TransparencyActivity.instance);
                // Consuming every key, back included, means the user cannot cancel the spinner; it
                // goes away only through dismissProgressDialog (also reached from closeActivity)
                // or onDestroy.
                TransparencyActivity.instance.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	return true;
                    }
                });
                TransparencyActivity.instance.progressDialog.setMessage("Server connection...");
                TransparencyActivity.instance.progressDialog.show();
			}
		});

	}

	/**
	 * Runs on the calling thread, unlike showProgressDialog. Any exception from the checks or from
	 * dismiss is ignored, and the finally block clears the reference even then.
	 */
	public static void dismissProgressDialog() {
		try{
	        if (TransparencyActivity.instance != null) {
	            if (TransparencyActivity.instance.progressDialog != null) {
	                if (TransparencyActivity.instance.progressDialog.isShowing()) {
	                    TransparencyActivity.instance.progressDialog.dismiss();
	                }
	            }
	        }
		}
		catch (Exception e) {
        }
		finally {
			if (instance != null) {
				instance.progressDialog = null;
			}
		}
    }


	/**
	 * Back button and any key both drop the references and return to the pay dialog; the key
	 * listener returns false, so the dialog still applies its own handling of that key. Close goes
	 * to cancelListener.
	 */
	public void showAccountDialog() {
		if (this.accountDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			UserBindDialog.Builder builder = new UserBindDialog.Builder();
			builder.setBackListener(new OnClickListener() {
				public void onClick(View view) {
					TransparencyActivity.this.clearDialogs();
					TransparencyActivity.this.showPayDialog();
				}
			}).setKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					TransparencyActivity.this.clearDialogs();
					TransparencyActivity.this.showPayDialog();
					return false;
				}
			}).setCloseListener(this.cancelListener);
			loginManager.registerAccountListener(builder);
			this.accountDialog = (UserBindDialog)builder.show(this, getFragmentManager());
		}
	}

	/**
	 * Does nothing while a resultDialog is held. The user is stored before the dialog is built so
	 * that later screens' cancel and back listeners find it. Bind opens the pay dialog without
	 * clearing, which leaves the user pending; continue shows the welcome toast, reports the
	 * login, then drops the user so it is reported once.
	 */
	public void showGuestNoticeDialog(UserInfo userInfo) {
		if (this.resultDialog == null) {
			this.pendingLoginUser = userInfo;
			final LoginManager loginManager = LoginManager.getInstance();
			ResultDialog.ResultDialogBuilder builder = new ResultDialog.ResultDialogBuilder();
			builder.setBindListener(new OnClickListener() {
				public void onClick(View view) {
					TransparencyActivity.this.showPayDialog();
				}
			}).setContinueListener(new OnClickListener() {
				public void onClick(View view) {
					if (TransparencyActivity.this.pendingLoginUser != null) {
						LoginManager.getInstance().showWelcomeToast(TransparencyActivity.this.pendingLoginUser);
						loginManager.notifyLoginResult(TransparencyActivity.this.pendingLoginUser);
						TransparencyActivity.this.pendingLoginUser = null;
					}
				}
			});
			this.resultDialog = builder.show(this, getFragmentManager());
		}
	}

	/**
	 * The listener fields below are shared by several dialogs. Most call clearDialogs first and
	 * then a show method, because a show method builds nothing while its own field is still set.
	 */
	OnClickListener closeListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.closeActivity();
		}
	};

	OnClickListener backToStartListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showStartDialog();
		}
	};

	OnClickListener openLoginListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showLoginDialog();
		}
	};

	OnClickListener openAccountListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showAccountDialog();
		}
	};

	OnClickListener openUserInfoListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showUserInfoDialog();
		}
	};

	OnClickListener openPayDialogListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showPayDialog();
		}
	};

	OnClickListener openBindMailListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showBindMailDialog();
		}
	};

	OnClickListener openChangePwdListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showChangePwdDialog(1);
		}
	};

	/**
	 * Close action for screens reached after login: with a guest login pending, it reports that
	 * user and keeps the activity open; otherwise it closes the activity.
	 */
	OnClickListener cancelListener = new OnClickListener() {
		public void onClick(View view) {
			if (TransparencyActivity.this.pendingLoginUser != null) {
				LoginManager.getInstance().notifyLoginResult(TransparencyActivity.this.pendingLoginUser);
				TransparencyActivity.this.pendingLoginUser = null;
				return;
			}
			TransparencyActivity.this.closeActivity();
		}
	};

	/**
	 * These key listeners ignore keyCode and the event action, so they run for any key event the
	 * dialog forwards. Returning true, as this one does, marks the key handled; returning false
	 * lets the dialog also apply its default handling.
	 */
	DialogInterface.OnKeyListener backToStartKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showStartDialog();
			return true;
		}
	};

	DialogInterface.OnKeyListener startKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			TransparencyActivity.this.closeActivity();
			return false;
		}
	};

	/**
	 * Same action as startKeyListener; the user center dialog also uses it, so any key there
	 * closes the activity.
	 */
	DialogInterface.OnKeyListener settingsKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			TransparencyActivity.this.closeActivity();
			return false;
		}
	};

	/**
	 * Mirrors backToUserCenterListener: it reports a pending guest login, or else rebuilds the
	 * user center. It returns false in both cases.
	 */
	DialogInterface.OnKeyListener backToUserCenterKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (TransparencyActivity.this.pendingLoginUser != null) {
				LoginManager.getInstance().notifyLoginResult(TransparencyActivity.this.pendingLoginUser);
				TransparencyActivity.this.pendingLoginUser = null;
			} else {
				TransparencyActivity.this.clearDialogs();
				TransparencyActivity.this.showUserCenterDialog();
			}
			return false;
		}
	};

	DialogInterface.OnKeyListener backToLoginKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showLoginDialog();
			return false;
		}
	};

	OnClickListener backToLoginListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showLoginDialog();
		}
	};

	OnClickListener backToUserCenterListener = new OnClickListener() {
		public void onClick(View view) {
			if (TransparencyActivity.this.pendingLoginUser != null) {
				LoginManager.getInstance().notifyLoginResult(TransparencyActivity.this.pendingLoginUser);
				TransparencyActivity.this.pendingLoginUser = null;
				return;
			}
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showUserCenterDialog();
		}
	};

	/**
	 * Unlike the other open listeners, it does not call clearDialogs, so the previous screen's
	 * field, such as loginDialog, stays set and that screen's show method will not rebuild until
	 * something clears the references.
	 */
	OnClickListener openFindPasswordListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.showFindPasswordDialog();
		}
	};

	OnClickListener openRegisterListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showRegisterDialog();
		}
	};

	OnClickListener changeAccountListener = new OnClickListener() {
		public void onClick(View view) {
			TransparencyActivity.this.clearDialogs();
			TransparencyActivity.this.showStartDialog();
		}
	};

	/**
	 * Only drops the references and dismisses none of the dialogs; its effect is to let every show
	 * method build again.
	 */
	public void clearDialogs() {
		this.loginDialog = null;
		this.startDialog = null;
		this.payDialog = null;
		this.quickLoginDialog = null;
		this.registerDialog = null;
		this.userCenterDialog = null;
		this.userInfoDialog = null;
		this.accountDialog = null;
		this.bindMailDialog = null;
		this.changePwdDialog = null;
		this.settingsDialog = null;
		this.findPasswordDialog = null;
		this.findAccountDialog = null;
		this.resultDialog = null;
		this.webDialog = null;
	}

	/**
	 * finish is skipped when the activity is already finishing, so repeated calls from different
	 * listeners do not call it a second time.
	 */
	public void closeActivity() {
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissProgressDialog();
		}
		clearDialogs();
		if (!isFinishing()) {
			TransparencyActivity.this.finish();
		}
	}

	/**
	 * Sets no listeners and makes no LoginManager registration; only the null check guards it.
	 */
	public void showWebDialog() {
		if (this.webDialog == null) {
			this.webDialog = new AgreementDialog.AgreementDialogLauncher().show(this, getFragmentManager());
		}
	}

	/**
	 * Entry screen for START_SCREEN and the target of the back-to-start and change-account
	 * listeners. Close or any key ends the activity, and the user login button moves to the login
	 * dialog.
	 */
	public void showStartDialog() {
		if (this.startDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			LoginAllDialog.Builder builder = new LoginAllDialog.Builder();
			builder.setCloseListener(this.closeListener).setKeyListener(this.startKeyListener).setUserLoginListener(this.openLoginListener);
			loginManager.registerSocialListener(builder);
			this.startDialog = (LoginAllDialog) builder.show(this, getFragmentManager());
		}
	}

	/**
	 * Shown when more than one pay config exists; the launching intent goes to the builder
	 * together with close and key listeners that end the activity.
	 */
	public void showSettingsDialog() {
		if (this.settingsDialog == null) {
			Intent intent = getIntent();
			PaySelectDialog.Builder builder = new PaySelectDialog.Builder();
			builder.setCloseListener(this.closeListener).setKeyListener(this.settingsKeyListener).setIntent(intent);
			this.settingsDialog = (PaySelectDialog) builder.show(this, getFragmentManager());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This request is not forwarded once the activity is going away.
		if (requestCode == 0x000f0001 && (isFinishing() || isDestroyed())) {
			return;
		}
		// Every other result, and this request while the activity is still alive, goes to
		// ActivityResultHandler after the superclass handling.
		ActivityResultHandler.handleActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The dialogs get their listeners from this activity, so none is restored from a saved
		// state: handleStartIntent shows the first screen anew.
		super.onCreate(null);
		// A holder value of -1 ends the activity before instance is set, so static calls never
		// point at this finishing activity.
		if (ValueHolder.getInstance().getValue() == -1) {
			finish();
			return;
		}
		// requestWindowFeature must run before any content is added, so it stays ahead of
		// handleStartIntent, which shows the dialogs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		// The theme resource is looked up by name at run time through InflaterUtils and applied
		// before any dialog is shown.
		getTheme().applyStyle(InflaterUtils.getResId(this, "style", "Theme.Fentezo.Transparent"), true);
		handleStartIntent();
	}

	/**
	 * Clearing instance only when it is this keeps a newer activity's reference. The progress
	 * dialog is dismissed here because a dialog still showing when its activity is destroyed leaks
	 * its window.
	 */
	protected void onDestroy() {
		if (instance == this) instance = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	public void finish() {
		super.finish();
	}

	/**
	 * Picks the first screen from the "start" extra; a value that matches none of the five
	 * constants shows no dialog.
	 */
	private void handleStartIntent() {
		Intent intent = getIntent();
		int startWhere = intent.getIntExtra("start", Constants.DEFAULT_START);
		if (startWhere == Constants.START_SCREEN) {
			showStartDialog();
		} else if (startWhere == Constants.ORDER_SCREEN) {
			showQuickLoginDialog();
		} else if (startWhere == Constants.CHANNEL_SCREEN) {
			showUserCenterDialog();
		} else if (startWhere == Constants.WEB_SCREEN) {
			showWebDialog();
		} else if (startWhere == Constants.PAY_SCREEN) {
			// The pay configs decide the route, and null counts as empty. With one entry, for
			// example a single string s, payment starts directly with payTypeOf(s) and the
			// intent's extras; more than one entry shows the selection dialog; zero entries close
			// the UI with code -1 and a message.
			JSONArray payConfigs = FentezoSettings.getInstance().getPayConfig(this);
			if (payConfigs == null) payConfigs = new JSONArray();
			if (payConfigs.length() == 1) {
				try {
					String paySetting = payConfigs.getString(0);
					PaymentInfo payItem = new PaymentInfo(intent.getExtras());
					// When startPay returns false, a toast names the setting that could not be
					// used and closeTransparencyUi is called with code -1.
					if (!PayManager.getInstance().startPay(this, PayManager.getInstance().payTypeOf(paySetting), payItem)) {
						String msg = "支付相关设置异常," + paySetting + "无法分析";
						ToastUtils.showToast(this, msg);
						PayManager.getInstance().closeTransparencyUi(-1, msg);
					}
				} catch (JSONException e) {
					// A JSONException from reading the entry closes the UI with code -1 without
					// starting payment.
					e.printStackTrace();
					PayManager.getInstance().closeTransparencyUi(-1, "支付相关设置异常,请检测hcplaysettings.json");
				}

			} else if (payConfigs.length() > 1) {
				showSettingsDialog();
			} else {
				PayManager.getInstance().closeTransparencyUi(-1, "没有支付相关设置,请检测hcplaysettings.json");
			}
		}
	}

	/**
	 * Opened for ORDER_SCREEN; change account returns to the start dialog, and close ends the
	 * activity.
	 */
	public void showQuickLoginDialog() {
		if (this.quickLoginDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			QuickLoginDialog.QuickLoginBuilder builder = new QuickLoginDialog.QuickLoginBuilder();
			builder.setChangeAccountListener(this.changeAccountListener).setCloseListener(this.closeListener);
			loginManager.registerQuickLoginListener(builder);
			this.quickLoginDialog = (QuickLoginDialog) builder.show(this, getFragmentManager());
		}
	}

	public void showBindMailDialog() {
		if (this.bindMailDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			UserBindMailDialog.Builder builder = new UserBindMailDialog.Builder();
			builder.setKeyListener(this.backToUserCenterKeyListener).setBackListener(this.backToUserCenterListener).setCloseListener(this.cancelListener);
			loginManager.registerBindMailListener(builder);
			this.bindMailDialog = (UserBindMailDialog) builder.show(this, getFragmentManager());
		}
	}

	/**
	 * Back and any key return to the user center unless a guest login is pending; the bind-account
	 * button opens the account dialog, whose back leads here again.
	 */
	public void showPayDialog() {
		if (this.payDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			PayDialog.PayDialogBuilder builder = new PayDialog.PayDialogBuilder();
			builder.setKeyListener(this.backToUserCenterKeyListener).setCloseListener(this.cancelListener).setBackListener(this.backToUserCenterListener).setBindAccountListener(this.openAccountListener);
			loginManager.registerLoginListener(builder);
			this.payDialog = (PayDialog) builder.show(this, getFragmentManager());
		}
	}

	/**
	 * Buttons lead to user info, pay, bind mail and change password (mode 1). Close reports a
	 * pending guest or closes, while any key closes through settingsKeyListener.
	 */
	public void showUserCenterDialog() {
		if (this.userCenterDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			UserCenterDialog.UserCenterDialogBuilder builder = new UserCenterDialog.UserCenterDialogBuilder();
			builder.setCloseListener(this.cancelListener).setKeyListener(this.settingsKeyListener).setAccountInfoListener(this.openUserInfoListener).setBindListener(this.openPayDialogListener).setSecureListener(this.openBindMailListener).setChangePwdListener(this.openChangePwdListener);
			loginManager.registerUserCenterListener(builder);
			this.userCenterDialog = (UserCenterDialog) builder.show(this, getFragmentManager());
		}
	}

	/**
	 * Both back paths return to the find-password dialog; the key listener returns true, consuming
	 * the key.
	 */
	public void showFindAccountDialog() {
		if (this.findAccountDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			UserMailFindAccountDialog.MailBuilder builder = new UserMailFindAccountDialog.MailBuilder();
			builder.setKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					TransparencyActivity.this.clearDialogs();
					TransparencyActivity.this.showFindPasswordDialog();
					return true;
				}
			}).setBackListener(new OnClickListener() {
				public void onClick(View view) {
					TransparencyActivity.this.clearDialogs();
					TransparencyActivity.this.showFindPasswordDialog();
				}
			}).setCloseListener(this.cancelListener);
			loginManager.registerFindAccountListener(builder);
			this.findAccountDialog = (UserMailFindAccountDialog) builder.show(this, getFragmentManager());
		}
	}

	/**
	 * mode goes to the builder unchanged: callers here pass 1 from the user center and 2 from the
	 * find-password dialog. Any key returns to the user center, the cancel key listener goes to
	 * login, and the secondary back opens find password without clearing.
	 */
	public void showChangePwdDialog(int mode) {
		if (this.changePwdDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			ChangePwdDialog.Builder builder = new ChangePwdDialog.Builder();
			builder.setKeyListener(this.backToUserCenterKeyListener).setCancelKeyListener(this.backToLoginKeyListener).setGoBackListener(this.backToUserCenterListener).setSecondaryBackListener(new OnClickListener() {
				public void onClick(View view) {
					TransparencyActivity.this.showFindPasswordDialog();
				}
			}).setCloseListener(this.cancelListener).setMode(mode);
			loginManager.registerChangePwdListener(builder);
			this.changePwdDialog = (ChangePwdDialog) builder.show(this, getFragmentManager());
		}
	}

	/**
	 * Makes no LoginManager registration. The find-password and find-account buttons clear and
	 * then open change password in mode 2 or the mail account lookup, and back returns to login.
	 */
	public void showFindPasswordDialog() {
		if (this.findPasswordDialog == null) {
			FindPasswordDialog.FindPasswordDialogBuilder builder = new FindPasswordDialog.FindPasswordDialogBuilder();
			builder.setKeyListener(this.backToUserCenterKeyListener).setCloseListener(this.cancelListener).setBackListener(new OnClickListener() {
				public void onClick(View view) {
					TransparencyActivity.this.clearDialogs();
					TransparencyActivity.this.showLoginDialog();
				}
			}).setFindPwdListener(new OnClickListener() {
				public void onClick(View view) {
					TransparencyActivity.this.clearDialogs();
					TransparencyActivity.this.showChangePwdDialog(2);
				}
			}).setFindAccountListener(new OnClickListener() {
				public void onClick(View view) {
					TransparencyActivity.this.clearDialogs();
					TransparencyActivity.this.showFindAccountDialog();
				}
			});
			this.findPasswordDialog = (FindPasswordDialog) builder.show(this, getFragmentManager());
		}
	}

	public void showUserInfoDialog() {
		if (this.userInfoDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			UserInfoDialog.UserInfoDialogBuilder builder = new UserInfoDialog.UserInfoDialogBuilder();
			builder.setCloseListener(this.cancelListener).setKeyListener(this.backToUserCenterKeyListener).setBackListener(this.backToUserCenterListener);
			loginManager.registerUserListener(builder);
			this.userInfoDialog = (UserInfoDialog) builder.show(this, getFragmentManager());
		}
	}

	public void showLoginDialog() {
		String account = "";
		String password = "";

		// History is read before the null check, so it loads on every call, even when the login
		// dialog is already held. Only the first entry prefills the fields; an empty history or a
		// parse error leaves both as empty strings.
		JSONArray history = UserPrefs.loadUsernameHistory(this);
		if (history != null && history.length() != 0) {
			try {
				// Fully qualified because the imported UserInfo is the googlepay type.
				fentezo.core.UserInfo record = fentezo.core.UserInfo.fromJson(history
						.getJSONObject(0));
				account = record.getAccount();
				password = record.getPassword();
			} catch (JSONException e) {

			}
		}

		if (this.loginDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			UserLoginDialog.LoginBuilder builder = new UserLoginDialog.LoginBuilder();
			builder.setAccount(account).setPassword(password).setCloseListener(this.closeListener).setBackListener(this.backToStartListener).setKeyListener(this.backToStartKeyListener).setForgetListener(this.openFindPasswordListener).setRegisterListener(this.openRegisterListener);
			loginManager.registerUserLoginListener(builder);
			this.loginDialog = (UserLoginDialog) builder.show(this, getFragmentManager());
		}
	}

	/**
	 * Back and any key return to login; close ends the activity without checking for a pending
	 * guest.
	 */
	public void showRegisterDialog() {
		if (this.registerDialog == null) {
			LoginManager loginManager = LoginManager.getInstance();
			RegisterDialog.RegisterBuilder builder = new RegisterDialog.RegisterBuilder();
			builder.setBackListener(this.backToLoginListener).setKeyListener(this.backToLoginKeyListener).setCloseListener(this.closeListener);
			loginManager.registerRegisterListener(builder);
			this.registerDialog = (RegisterDialog) builder.show(this, getFragmentManager());
		}
	}
}
