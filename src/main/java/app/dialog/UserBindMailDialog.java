/*
 * Shows a form for binding a mail address to the session's account: the user enters a mail,
 * requests a check code, then submits the mail and code. Both requests go to the Builder's
 * BindListener along with the user id, name and token read from SessionManager. After a code
 * request the send button is disabled while a SendCodeTimer counts remainingSeconds down from 10
 * and shows the whole seconds left, then re-enables it. onPause cancels the timer and onResume
 * restarts it while time remains. The back and close buttons dismiss the dialog, notify the
 * Builder and cancel the timer.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.listener.BindListener;
import fentezo.core.SessionManager;

import java.lang.ref.WeakReference;

public class UserBindMailDialog extends BaseDialog
{
	TextView codeTips;
	TextView accountTips;
	EditText codeInput;
	EditText accountInput;
	private Button sendCodeButton;
	/**
	 * Seconds left before another code can be requested; 0 means no countdown. onTick lowers it by
	 * 0.5 per tick, and resumeCountdown checks it to decide whether to restart.
	 */
	private float remainingSeconds;
	/**
	 * Created lazily by startCountdown. cancelCountdown and onDestroyView set it to null, so the
	 * next start builds a fresh timer.
	 */
	private CountDownTimer timer;
	private Builder builder;
	/**
	 * Sets the account frame's pressed state from the mail field's focus and resets its icon. The
	 * views are looked up by id in the given root on every call.
	 */
	private void setAccountFrameFocus(View view, boolean focused)
	{
		RelativeLayout frameLayer = (RelativeLayout)view.findViewById(InflaterUtils.getResId(this.context, "id", "login_edit_acc_frame"));
		ImageView usernameIcon = (ImageView)view.findViewById(InflaterUtils.getResId(this.context, "id", "login_icon"));
		frameLayer.setPressed(focused);
		if (focused) {
			int res = InflaterUtils.getResId(this.context, "drawable", "icon_mail_off");
			usernameIcon.setImageResource(res);
			return;
		} else {
			int res = InflaterUtils.getResId(this.context, "drawable", "icon_mail_off");
			usernameIcon.setImageResource(res);
			return;
		}
	}
	private void setBuilder(app.dialog.UserBindMailDialog.Builder builder)
	{
		this.builder = builder;
		return;
	}
	/**
	 * Same as the account version but for the code field. The frame and icon are found once in
	 * onCreateView and passed in.
	 */
	private void setPasswordFrameFocus(View view, boolean focused, RelativeLayout pwdFrame, ImageView pwdIcon)
	{

		pwdFrame.setPressed(focused);
		if (focused) {
			int res = InflaterUtils.getResId(this.context, "drawable", "icon_warn_off");
			pwdIcon.setImageResource(res);
			return;
		} else {
			int res = InflaterUtils.getResId(this.context, "drawable", "icon_warn_off");
			pwdIcon.setImageResource(res);
			return;
		}
	}
	/**
	 * A restarted timer runs a full 10000 ms, but onTick stops it as soon as remainingSeconds
	 * drops below zero. The saved seconds, not the timer length, decide when the lock ends.
	 */
	public void resumeCountdown()
	{
		if (this.remainingSeconds > 0.0F) {
			this.startCountdown();
		}
	}
	/**
	 * Leaves remainingSeconds untouched, so resumeCountdown continues from the saved value.
	 */
	public void cancelCountdown()
	{
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Final so that the focus listeners can pass it to setAccountFrameFocus.
		final View rootView = inflater.inflate(InflaterUtils.getResId(this.context, "layout", "dialog_fentezo_user_bind_mail"), container, false);
		View backButton = rootView.findViewById(InflaterUtils.getResId(this.context, "id", "btn_mc_platform_goback"));
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View v)
			{
				dismissAllowingStateLoss();
				if (builder.backListener != null) {
					builder.backListener.onClick(v);
				}
				if (timer != null) {
					timer.cancel();
				}
			}
		}
				);
		View closeButton = rootView.findViewById(InflaterUtils.getResId(this.context, "id", "mch_tv_login_close"));
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View view)
					{
						dismissAllowingStateLoss();
						if (builder.closeListener != null) {
							builder.closeListener.onClick(view);
						}
						if (timer != null) {
							timer.cancel();
						}
					}
				}
				);
		RelativeLayout username_frame = (RelativeLayout) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "login_edit_acc_frame"));
		this.accountInput = (EditText) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "edt_mc_platform_register_account"));
		this.accountTips= (TextView) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "edt_mc_platform_register_account_tips"));
		this.accountInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s)
			{
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		}
				);
			this.accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus)
				{
					setAccountFrameFocus(rootView, hasFocus);
				}}
			);
			RelativeLayout password_frame = (RelativeLayout) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "login_edit_pwd_frame"));
			ImageView pwdFrameIcon = (ImageView) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "login_pwd_icon"));
			this.codeTips = (TextView) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "edt_register_pwd_tips"));
			this.codeInput = (EditText) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "edt_mc_platform_register_password"));
			this.codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus)
				{
					setPasswordFrameFocus(rootView, hasFocus, password_frame, pwdFrameIcon);
				}
			}
			);
			Button sendCheckCodeButton = (Button) rootView.findViewById(InflaterUtils.getResId(this.context, "id", "btn_send_checkcode"));
			// Kept in a field so the timer, resetSendButton and onFinish all update the same
			// button.
			this.sendCodeButton= sendCheckCodeButton;
			sendCheckCodeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					ToastUtils.hideKeyboard(context, v);
					String mail= accountInput.getText().toString();
					mail= mail.trim();
					// If the trimmed mail fails StringUtils.isNullOrEmptyOrNullString, only the
					// PLS_INPUT_MAIL toast is shown, and neither the countdown nor the request
					// starts.
					if (StringUtils.isNullOrEmptyOrNullString(mail)) {	
						String tips = InflaterUtils.getLocalizedString(UserBindMailDialog.this.context, "PLS_INPUT_MAIL");
						ToastUtils.showToast(UserBindMailDialog.this.context, tips);
					} else {
						// The 10-second lock starts before the callback is checked and whether or
						// not it is set. resetSendButton can end it early.
						remainingSeconds = 10.0F;
						sendCodeButton.setEnabled(false);
						startCountdown();
						if (builder.callback != null) {
							String account = SessionManager.getInstance().getSessionAccount();
							int registerType = SessionManager.getInstance().session.getUserRegisterType();
							String openid = SessionManager.getInstance().getSessionUserId();
							// The final 2 is passed through unchanged.
							builder.callback.onSendMailCode(registerType, openid, account, mail, 2);
						}
					}
				}
			}
					);
			View bindButton = rootView.findViewById(InflaterUtils.getResId(this.context, "id", "btn_bind_user"));
			bindButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					ToastUtils.hideKeyboard(context, v);
					String code= codeInput.getText().toString();
					code= code.trim();
					String mail= accountInput.getText().toString();
					mail= mail.trim();
					// The mail is checked before the code, so at most one toast shows. onBindMail
					// runs only when both are non-empty after trimming and a callback is set.
					if (StringUtils.isNullOrEmptyOrNullString(mail)) {
						String tips = InflaterUtils.getLocalizedString(UserBindMailDialog.this.context, "PLS_INPUT_MAIL");
						ToastUtils.showToast(UserBindMailDialog.this.context, tips);
					} else if (StringUtils.isNullOrEmptyOrNullString(code)) {
						String tips = InflaterUtils.getLocalizedString(UserBindMailDialog.this.context, "PLS_INPUT_CHECKCODE");
						ToastUtils.showToast(UserBindMailDialog.this.context, tips);
					} else {
						if (builder.callback != null) {
							String account = SessionManager.getInstance().getSessionAccount();
							int registerType = SessionManager.getInstance().session.getUserRegisterType();
							String openid = SessionManager.getInstance().session.getUserId();
							builder.callback.onBindMail(registerType, openid, account, mail, code);
						}
					}
				}
			}
					);
			this.setCancelable(false);
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// On back-key release the dialog is dismissed. If a Builder key listener is
					// set, its result is returned at once and the timer is not cancelled here;
					// onDestroyView still stops it.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						dismissAllowingStateLoss();
						if (builder.keyListener != null) {
							return builder.keyListener.onKey(dialog, keyCode, event);
						}
						if (timer != null) {
							timer.cancel();
						}
						return true;
					}
					return false;
				}
			}
					);
			return rootView;
		}
	@Override
	public void onDestroyView()
	{
		// Stops the timer and clears the field when the view is destroyed, so no later tick
		// updates the destroyed view's button.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer= null;
		}
		super.onDestroyView();
	}
	@Override
	public void onPause()
	{
		// Pausing stops ticks but keeps remainingSeconds, which onResume uses to continue.
		this.cancelCountdown();
		super.onPause();
	}
	@Override
	public void onResume()
	{
		this.resumeCountdown();
		super.onResume();
	}
	public void startCountdown()
	{
		// Reuses an existing timer, restarting it from its full length. Otherwise it builds one
		// for sendCodeButton, so call this only after onCreateView has set that field.
		if (this.timer == null) {
			this.timer = new SendCodeTimer(this.sendCodeButton);
		}
		this.timer.start();
	}
	/**
	 * Ends any lock at once: it cancels the timer, zeroes the seconds and restores the SEND_CODE
	 * text. It leaves the button alone if onCreateView has not set it yet.
	 */
	public void resetSendButton()
	{
		this.cancelCountdown();
		this.remainingSeconds = 0.0F;
		if (this.sendCodeButton != null) {
			this.sendCodeButton.setEnabled(true);
			this.sendCodeButton.setText(this.getStringResource("SEND_CODE"));
			return;
		} else {
			return;
		}
	}

	/**
	 * Call setCallback before show; without it the send and bind buttons only validate input.
	 */
	public static class Builder
	{
		private DialogInterface.OnKeyListener keyListener;
		private OnClickListener closeListener;
		private BindListener callback;
		private OnClickListener backListener;
		private Bundle args = new Bundle();

		private UserBindMailDialog create(Context context)
		{
			UserBindMailDialog dialog = new UserBindMailDialog();
			dialog.setArguments(this.args);
			dialog.setBuilder(this);
			return dialog;
		}

		public Builder setKeyListener(android.content.DialogInterface.OnKeyListener listener)
		{
			this.keyListener = listener;
			return this;
		}
		public Builder setCloseListener(OnClickListener listener)
		{
			this.closeListener = listener;
			return this;
		}
		public Builder setCallback(BindListener listener)
		{
			this.callback = listener;
			return this;
		}
		public Builder setBackListener(OnClickListener listener)
		{
			this.backListener = listener;
			return this;
		}
		public UserBindMailDialog show(Context context, FragmentManager fragmentManager)
		{
			if (fragmentManager == null) {
				Logger.error("UserBindMailDialog", "show error : fragment manager is null.");
				return null;
			} else {
				UserBindMailDialog dialog = this.create(context);
				Logger.debug("UserBindMailDialog", "show PlatformLoginDialog.");
				FragmentTransaction tran = fragmentManager.beginTransaction();
				tran.add(dialog, "UserBindMailDialog");
				tran.show(dialog);
				tran.commitAllowingStateLoss();
				return dialog;
			}
		}
	}
	// Counts the resend delay down in half-second steps.
	private class SendCodeTimer extends CountDownTimer
	{
		@Override
		public void onFinish()
		{
				if(sendCodeButton != null){
					sendCodeButton.setEnabled(true);
					sendCodeButton.setText(getStringResource("SEND_CODE"));
				}
			return;
		}
		@Override
		public void onTick(long millisUntilFinished)
		{
			// Each 500 ms tick subtracts 0.5. From 10 the values run 9.5, 9.0, 8.5 and so on, and
			// the label shows the floor: (9), (9), (8), … (0), (0). The tick that reaches -0.5
			// ends the countdown.
			remainingSeconds= (float)(remainingSeconds- 0.5);
			String format;
			Object args[];
			double floor;

			if (remainingSeconds < 0.0F) {
				remainingSeconds= 0.0F;
				// timer is the outer field holding this instance while it runs. Cancelling first
				// stops further ticks before onFinish restores the button.
				timer.cancel();
				timer.onFinish();
			} else {
					if(sendCodeButton != null){
					floor= Math.floor(remainingSeconds);
					args = new Object[1];
					args[0] = floor;
					format= "(%.0f)";
					String sn = String.format(format, args);
					sendCodeButton.setText(sn );
				}
			}
			return;
		}
		
		WeakReference buttonRef= null;

		public SendCodeTimer(Button button)
		{
			// 10000 ms total at 500 ms intervals, matching the 10-second start value and the 0.5
			// step in onTick.
			super(10000,500);
			buttonRef = new WeakReference(button);
		}
	}
}
