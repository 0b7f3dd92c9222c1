/*
 * Shows the "bind this guest account" chooser, opened from the user centre for a guest login and
 * after the guest notice. Its buttons pass clicks to listeners stored on a PayDialogBuilder:
 * bind to an account and password, bind to Facebook or Google through the listeners put under
 * the keys "fb" and "gp", back to the user centre, and close. Sized by BaseDialog.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import app.util.InflaterUtils;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PayDialog extends BaseDialog
{
	/**
	 * Set only by PayDialogBuilder.create; the handlers read their listeners from it at click time.
	 */
	private PayDialogBuilder builder;

	private void setBuilder(PayDialogBuilder builder)
	{
		this.builder = builder;
	}

	/**
	 * Shows the Facebook button only when com.facebook.FacebookSdk.isInitialized() reports Facebook ready, as
	 * LoginAllDialog does; the Google button is always shown. Neither click dismisses the dialog:
	 * the bind request's result decides what follows.
	 */
	private void setupBindButton(View rootView, String idName, final String key, boolean active)
	{
		View button = rootView.findViewById(InflaterUtils.getResId(context, "id", idName));
		if (!active) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				OnClickListener listener = builder.namedListeners.get(key);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_bind_select"), container, false);

		rootView.findViewById(InflaterUtils.getResId(context, "id", "btn_bind_account")).setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				dismissAllowingStateLoss();
				if (builder.bindAccountListener != null)
					builder.bindAccountListener.onClick(view);
			}
		});

		boolean facebookReady = com.facebook.FacebookSdk.isInitialized();
		if (!facebookReady) {
			Logger.warn("PayDialog", "faceboock init failed");
		}
		setupBindButton(rootView, "btn_bind_fb", "fb", facebookReady);
		setupBindButton(rootView, "btn_bind_gp", "gp", true);

		rootView.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_goback")).setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				dismissAllowingStateLoss();
				if (builder.backListener != null)
					builder.backListener.onClick(view);
			}
		});

		rootView.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close")).setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				dismissAllowingStateLoss();
				if (builder.closeListener != null)
					builder.closeListener.onClick(view);
			}
		});

		// Not cancelable: back is handled by the key listener below, on key-up only.
		setCancelable(false);
		getDialog().setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dismissAllowingStateLoss();
					if (builder.keyListener != null) {
						return builder.keyListener.onKey(dialog, keyCode, event);
					}
					return true;
				}
				return false;
			}
		});
		return rootView;
	}

	/**
	 * The created dialog keeps a reference to this builder, so setters called after show still
	 * take effect.
	 */
	public static class PayDialogBuilder
	{
		private OnKeyListener keyListener;
		private OnClickListener closeListener;
		private OnClickListener backListener;
		private OnClickListener bindAccountListener;
		/**
		 * Bind listeners by platform key ("fb", "gp", "tw"); a repeated key replaces the earlier one.
		 */
		private final Map<String, OnClickListener> namedListeners = new HashMap<String, OnClickListener>();
		private Bundle args = new Bundle();

		private PayDialog create()
		{
			PayDialog dialog = new PayDialog();
			dialog.setArguments(this.args);
			dialog.setBuilder(this);
			return dialog;
		}

		public PayDialogBuilder setKeyListener(OnKeyListener listener)
		{
			this.keyListener = listener;
			return this;
		}

		public PayDialogBuilder setCloseListener(OnClickListener listener)
		{
			this.closeListener = listener;
			return this;
		}

		/**
		 * Back to the user centre.
		 */
		public PayDialogBuilder setBackListener(OnClickListener listener)
		{
			this.backListener = listener;
			return this;
		}

		/**
		 * Bind to an account and password.
		 */
		public PayDialogBuilder setBindAccountListener(OnClickListener listener)
		{
			this.bindAccountListener = listener;
			return this;
		}

		public PayDialogBuilder putListener(String key, OnClickListener listener)
		{
			this.namedListeners.put(key, listener);
			return this;
		}

		/**
		 * Returns null and adds nothing when fragmentManager is null; context is unused.
		 */
		public PayDialog show(Context context, FragmentManager fragmentManager)
		{
			if (fragmentManager == null) {
				Logger.error("PayDialog", "show error : fragment manager is null.");
				return null;
			}
			PayDialog dialog = create();
			Logger.debug("PayDialog", "show PayDialog.");
			FragmentTransaction tran = fragmentManager.beginTransaction();
			tran.add(dialog, "PayDialog");
			tran.show(dialog);
			tran.commitAllowingStateLoss();
			return dialog;
		}
	}
}
