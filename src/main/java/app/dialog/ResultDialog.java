/*
 * The notice shown after a guest login: it tells the player the account is a guest one and
 * offers to bind it now or to go on as a guest. Each button dismisses the dialog and then calls
 * its listener from the ResultDialogBuilder. Back does nothing, so one of the two is chosen.
 * Sized by BaseDialog.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import app.util.InflaterUtils;
import app.util.Logger;

public class ResultDialog extends BaseDialog
{
	/**
	 * Set only by ResultDialogBuilder.create.
	 */
	private ResultDialogBuilder builder;

	private void setBuilder(ResultDialogBuilder builder)
	{
		this.builder = builder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_guest_notice"), container, false);

		rootView.findViewById(InflaterUtils.getResId(context, "id", "btn_guest_bind")).setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				dismissAllowingStateLoss();
				if (builder.bindListener != null)
					builder.bindListener.onClick(view);
			}
		});

		rootView.findViewById(InflaterUtils.getResId(context, "id", "btn_guest_continue")).setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				dismissAllowingStateLoss();
				if (builder.continueListener != null)
					builder.continueListener.onClick(view);
			}
		});

		setCancelable(false);
		return rootView;
	}

	public static class ResultDialogBuilder
	{
		private OnClickListener bindListener;
		private OnClickListener continueListener;
		private Bundle args = new Bundle();

		private ResultDialog create()
		{
			ResultDialog dialog = new ResultDialog();
			dialog.setArguments(this.args);
			dialog.setBuilder(this);
			return dialog;
		}

		/**
		 * Go to the bind choice.
		 */
		public ResultDialogBuilder setBindListener(OnClickListener listener)
		{
			this.bindListener = listener;
			return this;
		}

		/**
		 * Go on as a guest.
		 */
		public ResultDialogBuilder setContinueListener(OnClickListener listener)
		{
			this.continueListener = listener;
			return this;
		}

		/**
		 * Returns null and adds nothing when fragmentManager is null; context is unused.
		 */
		public ResultDialog show(Context context, FragmentManager fragmentManager)
		{
			if (fragmentManager == null) {
				Logger.error("ResultDialog", "show error : fragment manager is null.");
				return null;
			}
			ResultDialog dialog = create();
			Logger.debug("ResultDialog", "show ResultDialog.");
			FragmentTransaction tran = fragmentManager.beginTransaction();
			tran.add(dialog, "ResultDialog");
			tran.show(dialog);
			tran.commitAllowingStateLoss();
			return dialog;
		}
	}
}
