/*
 * Shows a login chooser dialog whose buttons pass clicks to listeners stored on a Builder. Callers
 * set up the Builder and call show, which creates the dialog, links it to that Builder and adds it
 * in a FragmentManager transaction. onCreateView wires the user-login, yk-login, close and
 * back-key handlers. It then calls setupButtons, which shows or hides two third-party buttons and
 * routes their clicks through namedListeners by the keys "fb" and "gp".
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import app.sdk.SdkConstants;
import app.util.InflaterUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginAllDialog extends BaseDialog
{
	
	private ArrayList buttons;
	/**
	 * Set only by Builder.create. Every handler reads its listeners from here, so the dialog must
	 * be created through the Builder.
	 */
	private Builder builder;
	@Override
	protected void applyWindowSize()
	{
		Window dialogWindow = getDialog().getWindow();
		android.view.WindowManager wm = dialogWindow.getWindowManager();
		android.graphics.Point size = new android.graphics.Point();
		wm.getDefaultDisplay().getSize(size);

		int w = size.x;
		int h = size.y;

		// In landscape the dialog width follows the screen height.
		if (w >= h) {
			// In landscape (w >= h) the width is a fixed fraction of the height: a 1920x1080
			// screen gives (int)(1080 * 0.87962963) = 950 px. Both branches take the height from
			// the all_login_dlg_height dimension.
			dialogWindow.getAttributes().width = (int) (h * 0.87962963);
			int dlg_h_id = InflaterUtils.getResId(context, "dimen", "all_login_dlg_height");

			Resources r = context.getResources();
			dialogWindow.getAttributes().height = r.getDimensionPixelSize(dlg_h_id);
		} else {
			// In portrait the width is the screen width times SdkConstants.WIDTH_RATIO, truncated
			// to an int.
			dialogWindow.getAttributes().width = (int) (w * SdkConstants.WIDTH_RATIO);

			Resources r = context.getResources();
			int dlg_h_id = InflaterUtils.getResId(context, "dimen", "all_login_dlg_height");
			dialogWindow.getAttributes().height = r.getDimensionPixelSize(dlg_h_id);
		}

		Logger.warn("LoginAllDialog", "window size:("+ w+","+h+")");
		Logger.warn("LoginAllDialog", "dialog size:("+ dialogWindow.getAttributes().width+","+dialogWindow.getAttributes().height+")");
		dialogWindow.setGravity(Gravity.CENTER);
		return;
	}

	private void setBuilder(app.dialog.LoginAllDialog.Builder builder)
	{
		this.builder = builder;
		return;
	}
	public void setupButtons(android.view.View rootView)
	{
		// Maps 1-based button numbers to visibility. Entry 1 is false when com.facebook.FacebookSdk.isInitialized()
		// returns false, and entry 2 is always true.
		Map active = new HashMap();
		if (false == com.facebook.FacebookSdk.isInitialized()) {
			Logger.warn("LoginAllDialog", "faceboock init failed");
			active.put(Integer.valueOf(1), Boolean.valueOf(false));
		} else {
			active.put(Integer.valueOf(1), true);
		}
		active.put(Integer.valueOf(2), true);

		// Maps the same button numbers to the keys a caller passes to Builder.putListener.
		Map<Integer,String>  labels= new HashMap<Integer,String>();
		labels.put(Integer.valueOf(2), "gp");
		labels.put(Integer.valueOf(1), "fb");

		this.buttons = new ArrayList();
		int i = 0;
		// Button ids are looked up by name, so the layout must contain btn_mc_3rd_1 and
		// btn_mc_3rd_2.
		for (i=0;i<2;i++)
		{
			final int idx= i;
			String id_name = "btn_mc_3rd_" + (idx+1);
			int id = InflaterUtils.getResId(this.context, "id", id_name);
			View button = rootView.findViewById(id);
			// A missing map entry counts as inactive, so the button is hidden.
			Boolean isActive = (Boolean)((active.get(idx + 1)==null)?false:active.get(idx + 1));

			if (isActive) {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v)
					{
						// The listener is looked up at click time, so putListener calls made after
						// show are still seen. A key with no listener makes the click do nothing.
						String key = labels.get(idx + 1);
						OnClickListener listener = (OnClickListener)builder.namedListeners.get(key);
						if (listener != null)
						{
							listener.onClick(v);
							return;
						} 
						else
						{
							return;
						}
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}
		return;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_all_login"), container, false);
		
		rootView.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_user_login")).setOnClickListener(new OnClickListener(){
					public void onClick(View paramView) {
						dismissAllowingStateLoss();
						if (builder.userLoginListener != null)
							builder.userLoginListener.onClick(paramView);
						return;
					}
				});
		
		View btn_mc_yk_login = rootView.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_yk_login"));
		// Unlike close and user login, this button does not dismiss the dialog, so the listener
		// decides what happens to it.
		btn_mc_yk_login.setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View v)
			{
				if (builder.ykLoginListener != null)
					builder.ykLoginListener.onClick(v);
			}
		});
		
		rootView.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close")).setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View view)
			{
				dismissAllowingStateLoss();
				if (builder.closeListener != null)
					builder.closeListener.onClick(view);
			}
		}
				);
		// With cancelable off, back does not close the dialog by itself; the key listener below
		// handles back instead.
		setCancelable(false);
		getDialog().setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Acts only on KEYCODE_BACK (4) at ACTION_UP (1), so one press is handled once. It
				// returns the Builder key listener's result, or consumes the event with true when
				// that listener is unset.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dismissAllowingStateLoss();
					if (builder.keyListener != null) {
						return builder.keyListener.onKey(dialog, keyCode, event);
					}
					return true;
				}
				return false;
			}
		}
				);
		this.setupButtons(rootView);
		return rootView;
	}

	/**
	 * The created dialog keeps a reference to this Builder, not copies of its fields, so later
	 * setter calls still affect it.
	 */
	public static class Builder
	{
		private android.content.DialogInterface.OnKeyListener keyListener;
		private OnClickListener closeListener;
		private OnClickListener userLoginListener;
		private OnClickListener ykLoginListener;
		/**
		 * A repeated key replaces the earlier listener.
		 */
		private final Map namedListeners = new HashMap();
		private Bundle args = new Bundle();

		private LoginAllDialog create()
		{
			LoginAllDialog dialog = new LoginAllDialog();
			dialog.setArguments(this.args);
			dialog.setBuilder(this);
			return dialog;
		}
		public app.dialog.LoginAllDialog.Builder putListener(String key, OnClickListener listener)
		{
			this.namedListeners.put(key, listener);
			return this;
		}
		public app.dialog.LoginAllDialog.Builder setKeyListener(android.content.DialogInterface.OnKeyListener listener)
		{
			this.keyListener = listener;
			return this;
		}
		public app.dialog.LoginAllDialog.Builder setCloseListener(OnClickListener listener)
		{
			this.closeListener = listener;
			return this;
		}
		public app.dialog.LoginAllDialog.Builder setUserLoginListener(OnClickListener listener)
		{
			this.userLoginListener = listener;
			return this;
		}
		public app.dialog.LoginAllDialog.Builder setYkLoginListener(OnClickListener listener)
		{
			this.ykLoginListener = listener;
			return this;
		}
		/**
		 * Returns null and adds nothing when fragmentManager is null; context is unused. Each call
		 * adds a new dialog under the same tag, and commitAllowingStateLoss lets the add go
		 * through even after the activity state has been saved.
		 */
		public LoginAllDialog show(Context context, FragmentManager fragmentManager)
		{
			if (fragmentManager == null) {
				Logger.error("LoginAllDialog", "show error : fragment manager is null.");
				return null;

			} else {
				LoginAllDialog dialog = create();
				Logger.debug("LoginAllDialog", "show PlatformLoginDialog.");
				FragmentTransaction tran = fragmentManager.beginTransaction();
				tran.add(dialog, "LoginAllDialog");
				tran.show(dialog);
				tran.commitAllowingStateLoss();
				return dialog;
			}
		}
	}
}
