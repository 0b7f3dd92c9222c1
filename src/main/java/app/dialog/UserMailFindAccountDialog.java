/*
 * Shows an email-entry dialog. It checks that an address was typed, passes it to the builder's
 * bindCallback.onForgetAccount, and then disables the submit button while a countdown is shown as
 * its label. The countdown field and the CountDownTimer work together: onPause drops the timer,
 * and onResume starts a new one if countdown still has time left. MailBuilder creates the dialog
 * and hands itself over through setListeners, and the handlers read their callbacks from it when
 * events fire.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listener.BindListener;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;

/**
 * 邮箱绑定
 */
public class UserMailFindAccountDialog extends BaseDialog {

	/**
	 * 文本框
	 */
	EditText mailEdit;
	TextView tipsText;

	/**
	 * 绑定按钮
	 */
	private Button bindButton;

	/**
	 * 剩余倒计时
	 */
	private float countdown = 0.0F;

	/**
	 * 延迟计时器
	 */
	private CountDownTimer timer = null;

	/**
	 * Only the frame's pressed state follows focus; both branches set the same mail icon.
	 */
	private void updateMailFocus(final View root, boolean focused) {
		RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));
		ImageView imageView = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "login_icon"));
		if (focused) {
			relativeLayout.setPressed(true);
			imageView.setImageResource(InflaterUtils.getResId(context, "drawable", "icon_mail_off"));
		} else {
			relativeLayout.setPressed(false);
			imageView.setImageResource(InflaterUtils.getResId(context, "drawable", "icon_mail_off"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and view ids are looked up by name at runtime.
		final View root = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_user_mail2bind_account"), container, false);
		
		(root.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_goback"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				if (listeners.backListener != null) {
					listeners.backListener.onClick(v);
				}
			}
		});

		(root.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				if (listeners.closeListener != null) {
					listeners.closeListener.onClick(v);
				}
			}
		});
		
		// Focus changes on the mail field update its frame through updateMailFocus.
		mailEdit = (EditText) root.findViewById(InflaterUtils .getResId(context, "id", "edt_mc_platform_register_account"));
		tipsText = (TextView) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_account_tips"));;
		mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateMailFocus(root, hasFocus);
			}
		});

		// 绑定按钮点击事件
		bindButton = (Button)root.findViewById(InflaterUtils.getResId(context,"id", "btn_bind_user"));
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收起键盘
				ToastUtils.hideKeyboard(context, v);
				// 取得输入的邮箱
				String mail = mailEdit.getText().toString().trim();
				// 判断邮箱是否为空
				if(StringUtils.isNullOrEmptyOrNullString(mail)){
					String message = InflaterUtils.getLocalizedString(context, "PLS_INPUT_MAIL");
					ToastUtils.showToast(context, message);
					return;
				}
				//开始倒计时
				startCountdown();
				// Timer callbacks are posted to the main thread, so they run after this handler
				// returns and see the value 10. Each 500 ms tick subtracts 0.5.
				countdown = 10.0F;
				bindButton.setEnabled(false);
				
				// Without a callback the address goes nowhere, but the countdown and disabled
				// button still apply.
				if (listeners.bindCallback != null) {
					listeners.bindCallback.onForgetAccount(mail);
				}
			}
		});

		// Not cancelable, so the back-key release is handled below: it dismisses the dialog and
		// returns the keyListener result, or true.
		setCancelable(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dismissAllowingStateLoss();
					if (listeners.keyListener != null) {
						return listeners.keyListener.onKey(dialog, keyCode, event);
					} else {
						return true;
					}
				} else {
					return false;
				}
			}
		});
		return root;
	}

	@Override 
	public void onDestroyView() {
		// Stops the timer so no tick touches bindButton after the view is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// countdown keeps its remaining value here, so onResume can continue from it.
		cancelTimer();
		super.onPause();
	}

	/**
	 * Setting timer to null makes the next startCountdown build a fresh 10 s timer.
	 */
	public void cancelTimer() {
		try {
			if (timer != null)
				timer.cancel();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		timer = null;
	}

	@Override
	public void onResume() {
		resumeCountdown();
		super.onResume();
	}

	/**
	 * A resumed timer runs a new 10 s window, but countdown continues from where it stopped. From
	 * 4.0, eight ticks reach 0.0 and the ninth goes below zero, which forces onFinish.
	 */
	public void resumeCountdown() {
		if (countdown > 0.0F)
			startCountdown();
	}

	public void startCountdown() {
		if (timer == null) {
			// An existing timer is restarted rather than rebuilt; its window is 10000 ms with a
			// 500 ms tick.
			timer = new CountDownTimer(10000, 500) {
				@Override
				public void onFinish() {
					if (bindButton != null) {
						bindButton.setEnabled(true);
						bindButton.setText(getStringResource("BTN_OK"));
					}

				}

				@Override
				public void onTick(long millisUntilFinished) {

					// The label shows the floored value, so 7.5 displays as "(7)".
					countdown -= 0.5;
					if (countdown < 0.0F) {
						countdown = 0.0F;
						// Going below zero cancels the timer and calls onFinish directly, which
						// re-enables the button and restores the OK label.
						timer.cancel();
						timer.onFinish();
						return;
					}

					if (bindButton != null)
						bindButton.setText(String.format("(%.0f)", Math.floor(countdown)));
				}
			};
		}
		timer.start();
	}

	/**
	 * The timer object is kept, so a later startCountdown restarts that same timer.
	 */
	public void resetCountdown() {

		if (timer != null) {
			timer.cancel();
		}
		countdown = 0.0F;
		if (bindButton != null) {
			bindButton.setEnabled(true);
			bindButton.setText(getStringResource("BTN_OK"));
		}
	}

	/**
	 * Collects the callbacks; the dialog keeps this builder and reads its fields when events fire.
	 */
	public static class MailBuilder {
		private Bundle args = new Bundle();
		private OnKeyListener keyListener;
		private OnClickListener closeListener;
		private BindListener bindCallback;
		private OnClickListener backListener;

		private UserMailFindAccountDialog createDialog(Context context) {
			UserMailFindAccountDialog dialog = new UserMailFindAccountDialog();
			dialog.setArguments(args);
			dialog.setListeners(this);
			return dialog;
		}


		public MailBuilder setKeyListener(OnKeyListener listener) {
			keyListener = listener;
			return this;
		}

		public MailBuilder setCloseListener(OnClickListener listener) {
			closeListener = listener;
			return this;
		}

		public MailBuilder setBindCallback(BindListener callback) {
			this.bindCallback = callback;
			return this;
		}

		public MailBuilder setBackListener(OnClickListener listener) {
			backListener = listener;
			return this;
		}

		/**
		 * A null manager gives null. Otherwise the dialog is added and committed with
		 * commitAllowingStateLoss.
		 */
		public UserMailFindAccountDialog  show(Context context, FragmentManager fm) {
			if (fm == null) {
				Logger.error("UserMail2FindAccountDialog", "show error : fragment manager is null.");
				return null;
			}
			UserMailFindAccountDialog dialog = createDialog(context);
			Logger.debug("UserMail2FindAccountDialog", "show PlatformLoginDialog.");

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(dialog, "UserMail2FindAccountDialog");
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			return dialog;
		}
	}

	private void setListeners(MailBuilder builder) {
		this.listeners = builder;
	}
	private MailBuilder listeners;
}
