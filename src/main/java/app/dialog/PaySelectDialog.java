/*
 * Shows a payment-method picker whose buttons appear only for methods named in the SDK pay config.
 * onCreateView wires close and back-key handling, registers the Google Pay button in buttonMap
 * under "googlepay" hidden, then calls showAvailablePayButtons to reveal every registered button
 * whose name appears in the config array. A Google Pay click builds a PaymentInfo from the
 * Builder's intent extras, sets its price from PayManager and starts the payment. If the payment
 * cannot start, it closes the transparency UI with -1.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.ToastUtils;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import googlepay.FentezoSettings;
import googlepay.PaymentInfo;
import pay.manager.PayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PaySelectDialog extends BaseDialog {
	
	private Builder builder;
	/**
	 * Maps config names to buttons. It must be filled in onCreateView before
	 * showAvailablePayButtons runs.
	 */
	private Map buttonMap = new HashMap();

	private void setBuilder(app.dialog.PaySelectDialog.Builder builder)
	{
		this.builder = builder;
		return;
	}
	public void showAvailablePayButtons(View rootView)
	{
		TransparencyActivity activity = TransparencyActivity.instance;
		
		// Each config entry is read as a string. For example, ["googlepay","x"] shows only Google
		// Pay, because "x" has no entry in buttonMap.
		JSONArray payConfig = FentezoSettings.getInstance().getPayConfig(activity);
		
		try
		{
			int i = 0;
			int size = payConfig.length();
			while (i < size ) {
				String payName = payConfig.getString(i);
				boolean contains = buttonMap.containsKey(payName);
				if (contains) {
					Button button = (Button)buttonMap.get(payName);
					button.setVisibility(View.VISIBLE);
				}
				i++;
			}
		}
		catch(org.json.JSONException exception)
		{
			// If reading an entry throws, the scan stops, and buttons matched before it stay
			// visible.
			exception.printStackTrace();
			return;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(InflaterUtils.getResId(this.context, "layout", "dialog_fentezo_pay_select"), container, false);

		rootView.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close")).setOnClickListener(new OnClickListener() {
			public void onClick(android.view.View view)
			{
				dismissAllowingStateLoss();
				if (builder.closeListener != null) {
					builder.closeListener.onClick(view);
				}
			}
		}
				);
		setCancelable(false);
		getDialog().setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Acts only on back-key release. It returns the Builder key listener's result, or
				// true to consume the event when that listener is unset.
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
		
		
		// Captured for the click handler. Builder.setIntent must have set it, because the handler
		// reads its extras.
		final Intent intent= this.builder.intent;
		
		Button googlePayButton =(Button)rootView.findViewById( InflaterUtils.getResId(this.context,"id", "btn_google_pay"));
		this.buttonMap.put("googlepay", googlePayButton);
		// Stays hidden unless showAvailablePayButtons finds "googlepay" in the config.
		googlePayButton.setVisibility(View.GONE);
		
		googlePayButton.setOnClickListener(new OnClickListener(){
			public void onClick(android.view.View v)
			{
				// Dismisses this dialog and calls clearDialogs on the activity before any payment
				// call is made.
				dismissAllowingStateLoss();
				TransparencyActivity.instance.clearDialogs();
				
				PaymentInfo payInfo= new PaymentInfo(intent.getExtras());
				int payType= PayManager.getInstance().payTypeOf("googlepay");
				// The price is looked up by product id and the googlepay pay type, then set on
				// payInfo before startPay.
				int price= PayManager.getInstance().getPriceForProduct(payInfo.getProductId(), payType);
				payInfo.setPrice(price);
				boolean started = PayManager.getInstance().startPay(TransparencyActivity.instance, payType, payInfo);
				// When startPay returns false, the user sees the localized NO_GMS text, and the
				// transparency UI is closed with code -1 and the same text.
				if (!started) {
					String ret= InflaterUtils.getLocalizedString(context, "NO_GMS");
					ToastUtils.showToast(TransparencyActivity.instance, ret);
					PayManager.getInstance().closeTransparencyUi(-1, ret);
					}
				}
			}
		);
		
		this.showAvailablePayButtons(rootView);
		return rootView;
	}

	/**
	 * Call setIntent before show, since the Google Pay handler reads intent.getExtras().
	 */
	public static class Builder
	{
		private DialogInterface.OnKeyListener keyListener;
		private OnClickListener closeListener;
		private Bundle args = new Bundle();
		private Intent intent;
		private PaySelectDialog create(Context context)
		{
			PaySelectDialog dialog = new PaySelectDialog();
			dialog.setArguments(this.args);
			dialog.setBuilder(this);
			return dialog;
		}

		public app.dialog.PaySelectDialog.Builder setKeyListener(android.content.DialogInterface.OnKeyListener listener)
		{
			this.keyListener = listener;
			return this;
		}
		public app.dialog.PaySelectDialog.Builder setCloseListener(OnClickListener listener)
		{
			this.closeListener = listener;
			return this;
		}
		
		public app.dialog.PaySelectDialog.Builder setIntent(Intent intent)
		{
			this.intent = intent;
			return this;
		}
		public PaySelectDialog show(Context context, FragmentManager fragmentManager)
		{
		// Returns null and shows nothing when fragmentManager is null. Every added dialog uses the
		// tag "PaySelectDialog".
		if (fragmentManager == null) {
			Logger.error("PaySelectDialog", "show error : fragment manager is null.");
			return null;
		} else {
			PaySelectDialog dialog= create(context);
			Logger.debug("PaySelectDialog", "show PlatformLoginDialog.");
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(dialog, "PaySelectDialog");
			transaction.show(dialog);
			transaction.commitAllowingStateLoss();
			return dialog;
			}
		}
	}

}
