/*
 * Shows a login dialog. It fills the account and password from the first entry of the stored
 * username history, lets the user pick or delete history entries from a dropdown, and checks both
 * fields before passing them to a login callback. LoginBuilder gathers the callbacks and
 * arguments, creates the dialog, hands itself over through setListeners and adds the dialog with a
 * fragment transaction. Every click and key handler reads its callback from that builder at event
 * time, so the dialog has to come from LoginBuilder.show or createDialog. The switch-arrow handler
 * and the item-click, dismiss and delete listeners share the accounts, dropdownHidden and
 * accountDropdown fields. setupThirdPartyButtons shows or hides the third-party buttons, and each
 * visible button calls the builder listener registered under its platform key.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listener.AccountDeleteListener;
import app.listener.BindListener;
import account.OrderRecord;
import app.sdk.SdkConstants;
import app.util.AccountStore;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.PasswordFieldBinder;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UserPrefs;
import googlepay.FentezoApiFactory;
import fentezo.core.UserInfo;
import app.widget.AccountDropdown;

/**
 * 用户登录对话框
 */
public class UserLoginDialog extends BaseDialog {

	/**
	 * 账号输入
	 */
	EditText accountEdit;

	/**
	 * 账号清除按钮框
	 */
	RelativeLayout accountClearFrame;

	/**
	 * 密码清除按钮框
	 */
	RelativeLayout passwordClearFrame;

	/**
	 * 密码眼部按钮框
	 */
	RelativeLayout eyeFrame;
	/**
	 * Icon inside eyeFrame; it goes to PasswordFieldBinder together with the password field.
	 */
	ImageView eyeIcon;

	/**
	 * 密码输入框
	 */
	EditText passwordEdit;

	/**
	 * 显示历史记录
	 */
    private ImageView switchArrow;
    /**
     * History as loaded from UserPrefs. Dropdown positions from the item-click and delete
     * listeners are used directly as indices into this array.
     */
    private JSONArray accounts;
    /**
     * True while the dropdown counts as closed. It starts true so the first arrow click opens the
     * list, and dismissListener sets it back to true.
     */
    private boolean dropdownHidden = true;
	/**
	 * A new instance is built on each open, so this is null until the list has been opened once.
	 */
	private AccountDropdown accountDropdown;

	/**
	 * Only the frame's pressed state follows focus; both branches set the same drawable.
	 */
	private void updateAccountFocus(final View root, boolean focused) {
		RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context,"id", "login_edit_acc_frame"));
		ImageView imageView = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "login_icon"));
		if (focused) {
			relativeLayout.setPressed(true);
			imageView.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
		} else {
			relativeLayout.setPressed(false);
			imageView.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
		}
	}

	/**
	 * Same handling as updateAccountFocus, for the password frame and lock icon.
	 */
	private void updatePasswordFocus(final View root, boolean focused) {
		RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_pwd_frame"));
		ImageView imageView = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "login_pwd_icon"));
		if (focused) {
			relativeLayout.setPressed(true);
			imageView.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
		} else {
			relativeLayout.setPressed(false);
			imageView.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
		}
	}

    /**
     * 调整dialog的size
     */
	@Override
	protected void applyWindowSize() {
		// Width depends on orientation, read from the current display size. Height always comes
		// from the user_login_dlg_height dimen.
		final Window window = getDialog().getWindow();
		final WindowManager windowManager = window.getWindowManager();
		Point screenSize = new Point();
		windowManager.getDefaultDisplay().getSize(screenSize);
		
		// A square screen (x == y) takes the landscape branch. Landscape width is scaled from the
		// height: on 1920x1080 it is (int)(1080 * 0.87962963) = 950 px.
		int x = screenSize.x;
		int y = screenSize.y;

        //判断横竖屏放置弹窗大小
		if (x >= y) {
			// 横屏
			window.getAttributes().width = (int) (y * 0.87962963);
			
			Resources res = context.getResources();
			int hid = InflaterUtils.getResId(context, "dimen", "user_login_dlg_height");
			window.getAttributes().height = res.getDimensionPixelSize(hid);
		} else {
			// 竖屏
			window.getAttributes().width = (int) (x * SdkConstants.WIDTH_RATIO);

			Resources res = context.getResources();
			int hid = InflaterUtils.getResId(context, "dimen", "user_login_dlg_height");
			window.getAttributes().height = res.getDimensionPixelSize(hid);
		}

		Logger.warn("UserLoginDialog", "window size:(" + x + "," + y + ")");
		Logger.warn("UserLoginDialog", "dialog size:(" + window.getAttributes().width + "," + window.getAttributes().height + ")");

		window.setGravity(Gravity.CENTER);
	}

    /**
     * 继承基类，会回调到该方法，进行对话框构建
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and every view id below are looked up by name at runtime through
		// InflaterUtils.
		final View root = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_user_login"), container, false);

		// Entry 0 of the history is treated as the last account used and fills the fields.
		accounts = UserPrefs.loadUsernameHistory(context);
		String lastAccount = "";
		String lastPassword = "";
		if (accounts != null && accounts.length() > 0) {
			// If entry 0 is not a JSON object, getJSONObject throws and both values stay empty.
			try {
				UserInfo userInfo = UserInfo.fromJson(accounts.getJSONObject(0));
				//判断密码是否为空格字符串
				lastAccount = userInfo.getAccount();
				lastPassword = userInfo.getPassword();
				// A password of one space counts as "no saved password", so the field is left
				// blank.
				if (" ".equals(lastPassword)) {
					lastPassword = "";
				}
			} catch (JSONException ignored) {
			}
		}

		RelativeLayout accountLayout = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));
		accountEdit = (EditText) root.findViewById(InflaterUtils .getResId(context, "id", "edt_mc_platform_login_account"));
		if (!StringUtils.isNullOrEmptyOrNullString(lastAccount)) {
			accountEdit.setText(lastAccount);
		}

        //实例化切换账号的箭头
		switchArrow = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "iv_mch_login_switch_account"));
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateAccountFocus(root, hasFocus);
			}
		});

		RelativeLayout switchLayout = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "rl_mch_login_switch_account"));
		switchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The history is reloaded on every click, so deletions saved through
                // UserPrefs.removeHistoryAt appear in the next list.
                accounts = UserPrefs.loadUsernameHistory(context);
                Selection.setSelection(accountEdit.getText(), accountEdit.length());
                // Closing only flips the flag and the arrow icon; the popup is not dismissed here.
                // When the popup is dismissed, dismissListener resets both.
                if (!dropdownHidden) {
                    dropdownHidden = true;
                    switchArrow.setImageResource(InflaterUtils.getDrawableRes(context, "mch_account_down"));
                } else {
                    dropdownHidden = false;
                    switchArrow.setImageResource(InflaterUtils.getDrawableRes(context, "mch_account_up"));
                    // With an empty history the arrow still turns up and the flag becomes false
                    // with no popup shown. The next click flips them back.
                    if (accounts == null || accounts.length() == 0) {
                        return;
                    }
                    // Entries that are not JSON objects are skipped when the list for the popup is
                    // built.
                    List<UserInfo> historyList = new ArrayList<>();
					for (int i = 0; i < accounts.length(); i++) {
						JSONObject object = accounts.optJSONObject(i);
                        if (object != null) {
							historyList.add(UserInfo.fromJson(object));
                        }
                    }
					// The popup width matches the account field, and it opens 10 px below that
					// field.
					accountDropdown = new AccountDropdown(context, historyList, itemClickListener, deleteListener);
					accountDropdown.setBackgroundDrawable(getResources().getDrawable(InflaterUtils.getDrawableRes(context, "mch_circle_5dp_pop_gray")));
					accountDropdown.setOnDismissListener(dismissListener);
					accountDropdown.setWidth(accountEdit.getWidth());
					accountDropdown.showAsDropDown(accountEdit, 0, 10);
                }
            }
		});

		RelativeLayout passwordLayout = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context,"id", "login_edit_pwd_frame"));
		passwordEdit = (EditText) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_login_password"));
		if (!StringUtils.isNullOrEmptyOrNullString(lastPassword)) {
            passwordEdit.setText(lastPassword);
		}
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updatePasswordFocus(root, hasFocus);
			}
		});

        //设置各种按钮及监听
		accountClearFrame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "rl_mch_login_acc_clear"));
		passwordClearFrame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "rl_mch_login_pwd_clear"));
		eyeFrame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "rl_mch_login_eye"));
		eyeIcon = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "iv_mch_login_eye"));

		(new PasswordFieldBinder()).bind(context, accountEdit, accountClearFrame, null, null);
		(new PasswordFieldBinder()).bind(context, passwordEdit, passwordClearFrame, eyeFrame, eyeIcon);

		(root.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the callback can open
				// another dialog. The back button, forgot-password link and register link below
				// follow the same order.
				dismissAllowingStateLoss();
				if (listeners.closeListener != null) {
					listeners.closeListener.onClick(v);
				}
			}
		});

		(root.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_goback"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				if (listeners.backListener != null) {
					listeners.backListener.onClick(v);
				}
			}
		});

		(root.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_login"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收起键盘
				ToastUtils.hideKeyboard(context, v);

				// Without a login callback, a click only hides the keyboard; no checks and no
				// toasts.
				if (listeners.loginCallback == null) {
					return;
				}
                //步骤1.对账号进行长度判断
				String userName = accountEdit.getText().toString().trim();
				if (StringUtils.isNullOrEmptyOrNullString(userName)) {
					ToastUtils.showToastRes(context, "LOGIN_HINT");
					return;
				}
                //步骤2.对密码进行长度判断
				String password = passwordEdit.getText().toString().trim();
				if (StringUtils.isNullOrEmptyOrNullString(password)) {
					ToastUtils.showToastRes(context, "LOGIN_HINT_PWD");
					return;
				}

				// 从本地找历史存储的用户id
				OrderRecord record = AccountStore.getInstance().findAccount(FentezoApiFactory.getInstance().
						getCurrentActivity(), userName);
				// The user id is the extra of the stored record for this name, or "" when no
				// record is found.
				String userId = "";
				if(null != record){
					userId = record.getExtra();
				}

                //步骤3.回调登录
				listeners.loginCallback.onAccountLogin(userId, userName, password, false);
			}
		});
		
		root.findViewById(InflaterUtils.getResId(context, "id", "tv_mch_platform_forgment_pwd")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				if (listeners.forgetListener != null) {
					listeners.forgetListener.onClick(v);
				}
			}
		});


		root.findViewById(InflaterUtils.getResId(context, "id", "tv_mch_login_to_register")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
				if (listeners.registerListener != null) {
					listeners.registerListener.onClick(view);
				}
			}
		});


		// With the dialog not cancelable, the back key is not handled automatically; the key
		// listener below dismisses the dialog itself.
		setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the back-key release is handled; the key-down and every other key return
				// false. Once handled, the result is the builder's keyListener result, or true
				// when none is set.
				if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}
				dismissAllowingStateLoss();
				if (listeners.keyListener != null) {
					return listeners.keyListener.onKey(dialog, keyCode, event);
				} else {
					return true;
				}
			}
		});

        //增加第三方登录
		setupThirdPartyButtons(root);

		return root;
	}
	
	/**
	 * The dialog keeps a reference to this builder rather than copies of its fields, so listeners
	 * changed after show are seen on the next event.
	 */
	public static class LoginBuilder {
		private final Bundle args = new Bundle();
		private OnKeyListener keyListener;
		private OnClickListener closeListener;
		private OnClickListener forgetListener;
		private BindListener loginCallback;
		private OnClickListener backListener;
		public OnClickListener registerListener;
		/**
		 * Keyed by platform name; setupThirdPartyButtons looks up "fb" and "gp".
		 */
		private final Map<String, OnClickListener> thirdPartyListeners = new HashMap<>();

		/**
		 * Stores the arguments bundle on the fragment and links the fragment back to this builder.
		 */
		private UserLoginDialog createDialog(Context context) {
			UserLoginDialog dialog = new UserLoginDialog();
			dialog.setArguments(args);
			dialog.setListeners(this);
			return dialog;
		}

		/**
		 * A second call with the same platform replaces the earlier listener.
		 */
		public LoginBuilder addThirdPartyListener(String platform, OnClickListener l) {
			thirdPartyListeners.put(platform, l);
			return this;
		}

		/**
		 * 设置账号内容
		 *
		 * @param account 账号内容
		 * @return LoginBuilder
		 */
		public LoginBuilder setAccount(CharSequence account) {
			// Stored in the fragment arguments under "mc_account".
			args.putCharSequence("mc_account", account);
			return this;
		}

		public LoginBuilder setKeyListener(OnKeyListener listener) {
			keyListener = listener;
			return this;
		}

		/**
		 * 设置关闭按钮回调
		 *
		 * @return LoginBuilder
		 */
		public LoginBuilder setCloseListener(OnClickListener listener) {
			closeListener = listener;
			return this;
		}

		public LoginBuilder setForgetListener(OnClickListener listener) {
			forgetListener = listener;
			return this;
		}

		public LoginBuilder setLoginCallback(BindListener loginCallback) {
			this.loginCallback = loginCallback;
			return this;
		}

		public LoginBuilder setBackListener(OnClickListener listener) {
			backListener = listener;
			return this;
		}

		/**
		 * 设置密码内容
		 *
		 * @param password 密码内容
		 * @return LoginBuilder
		 */
		public LoginBuilder setPassword(CharSequence password) {
			args.putCharSequence("mc_password", password);
			return this;
		}

		public LoginBuilder setRegisterListener(OnClickListener listener) {
			registerListener = listener;
			return this;
		}

		/**
		 * 创建对话框
		 */
		public UserLoginDialog show(Context context, FragmentManager fm) {
			// A null manager gives null without creating a dialog.
			if (fm == null) {
				Logger.error("UserLoginDialog", "show error : fragment manager is null.");
				return null;
			}

			UserLoginDialog dialog = createDialog(context);
			Logger.debug("UserLoginDialog", "show PlatformLoginDialog.");

			//显示此片段
			FragmentTransaction ft = fm.beginTransaction();
			// commitAllowingStateLoss lets the commit happen after the activity has saved its
			// state; the transaction may then be lost if that state is restored.
			ft.add(dialog, "UserLoginDialog");
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			return dialog;
		}
	}

    private void setListeners(LoginBuilder builder) {
        this.listeners = builder;
    }
	private LoginBuilder listeners;

    /**
     * Dismissing first also fires dismissListener, which resets the arrow. The clicked position
     * then picks the entry from accounts and fills both fields.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            accountDropdown.dismiss();
            if (accounts == null || accounts.length() == 0) {
                return;
            }
            JSONObject object = accounts.optJSONObject(position);
            if (object != null) {
                UserInfo item = UserInfo.fromJson(object);
                accountEdit.setText(item.getAccount());
                passwordEdit.setText(item.getPassword());
            }
        }
    };
    
    /**
     * Keeps dropdownHidden and the arrow icon in step however the popup closes.
     */
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            dropdownHidden = true;
            switchArrow.setImageResource(InflaterUtils.getDrawableRes(context, "mch_account_down"));
        }
    };
    
    /**
     * Asks for confirmation with strings from the current activity. The change is applied only
     * when the confirm button is clicked.
     */
    private final AccountDeleteListener deleteListener = new AccountDeleteListener() {
        @Override
        public void onDelete(final int position) {
            Context currentActivity = FentezoApiFactory.getInstance().getCurrentActivity();
            String title = currentActivity.getString(InflaterUtils.getResId(currentActivity, "string", "tips"));
            String message = currentActivity.getString(InflaterUtils.getResId(currentActivity, "string", "tips_2_del_account"));
            String btnOk = currentActivity.getString(InflaterUtils.getResId(currentActivity, "string", "BTN_OK"));
            String btnCancel = currentActivity.getString(InflaterUtils.getResId(currentActivity, "string", "btn_cancel"));
            DialogUtils.createConfirmDialog(context, title, message, context, btnOk, btnCancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (accounts == null || accounts.length() == 0) {
                        return;
                    }
                    JSONObject object = accounts.optJSONObject(position);
                    UserInfo userInfo = new UserInfo();
                    if (object != null) {
                        userInfo = UserInfo.fromJson(object);
                    }
                    // The in-memory array changes only when the deleted entry is the one in the
                    // account field. The fields then take the new first entry, or are cleared when
                    // none remain. Either way, the saved entry at the same position is removed,
                    // and the next arrow click reloads the array.
                    if (accountEdit.getText().toString().trim().equals(userInfo.getAccount())) {
                        accounts.remove(position);
                        if (accounts.length() > 0) {
                            UserInfo remaining = UserInfo.fromJson(accounts.optJSONObject(0));
                            accountEdit.setText(remaining.getAccount());
                            passwordEdit.setText(remaining.getPassword());
                        } else {
                            accountEdit.setText("");
                            passwordEdit.setText("");
                        }
                    }
                    accountDropdown.dismiss();
                    UserPrefs.removeHistoryAt(context, position);
                }
            }).show();
        }
    };

    /**
     * Key 1 is "fb" and is shown only when the Facebook SDK is initialized. Key 2 is "gp" and is
     * always shown. Loop index i maps to view id "btn_mc_3rd_" + (i + 1), so i = 0 is
     * btn_mc_3rd_1, key 1, "fb".
     */
    public void setupThirdPartyButtons(final View root) {
		Map<Integer, Boolean> buttons = new HashMap<>();
		if (com.facebook.FacebookSdk.isInitialized()) {
			buttons.put(1, true);
		} else {
			Logger.warn("UserLoginDialog", "faceboock init failed");
			buttons.put(1, false);
		}
		buttons.put(2, true);

		final Map<Integer, String> platformNames = new HashMap<>();
        platformNames.put(2, "gp");
        platformNames.put(1, "fb");

        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String id = "btn_mc_3rd_" + (i + 1);
            View button = root.findViewById(InflaterUtils.getResId(context, "id", id));

            Boolean enabled = buttons.get(i + 1);
            // A key missing from the map hides that button.
            if (enabled == null) enabled = false;
            if (enabled) {
                button.setVisibility(View.VISIBLE);
                final int position = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String platformName = platformNames.get(position + 1);
                        // The listener is looked up on each click, so listeners added to the
                        // builder after show still take effect.
                        OnClickListener listener = listeners.thirdPartyListeners.get(platformName);
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }
}
