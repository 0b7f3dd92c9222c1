/*
 * Static helpers that build plain Dialogs from layouts named at runtime. Layout and view ids come
 * from resolveResourceId, which first tries Resources.getIdentifier and then falls back to
 * reflection over the app's R inner classes. Dialog styles come from InflaterUtils instead.
 * createConfirmDialog and createExitDialog return two-button dialogs that are not yet shown, while
 * showAlertDialog builds a one-button alert and shows it immediately.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.util.InflaterUtils;

public abstract class DialogUtils {

    /**
     * Returns -1 for a null context, or the getIdentifier result when it is positive. Otherwise it
     * reads the static int field name from the inner class of <package>.R whose simple name equals
     * resType; e.g. for package a.b and type "layout" it matches a.b.R$layout. It returns 0 when
     * no class or field matches or when reflection throws.
     */
    private static int resolveResourceId(Context context, String resType, String name) {
        if (context == null) {
            return -1;
        }
        int id = lookupResourceId(context, resType, name);
        if (id > 0) {
            return id;
        } else {
            String r_class_filename = context.getPackageName() + ".R";
            try {
                Class<?>[] r_classes = Class.forName(r_class_filename).getClasses();
                Class<?> target_class = null;
                for (int i = 0; i < r_classes.length; i++) {
                    // Inner class binary names have the form pkg.R$type, so index 1 of the split
                    // is the resource type.
                    String part_res_type = r_classes[i].getName().split("\\$")[1];
                    if (part_res_type.equals(resType)) {
                        target_class = r_classes[i];
                        break;
                    }
                }
                if (target_class != null) {
                    // The field is static, so the object passed to getInt is ignored.
                    return target_class.getField(name).getInt(target_class);
                } else {
                    return 0;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * getIdentifier returns 0 for an unknown resource; any exception is printed and also mapped to
     * 0.
     */
    private static int lookupResourceId(Context context, String resType, String name) {
        try {
            return context.getResources().getIdentifier(name, resType, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

	/**
	 * The style id is resolved from context, but the layout and view ids from dialogContext, so
	 * the two contexts may belong to different packages. OK runs listener and then dismisses,
	 * while cancel only dismisses. listener must be non-null because OK calls it unconditionally.
	 */
	public static Dialog createConfirmDialog(Context context,
									  String title,
									  String message,
									  final Context dialogContext,
									  String positiveLabel,
									  String negativeLabel,
									  final View.OnClickListener listener
									  ) {
        final Dialog dialog = new Dialog(context, InflaterUtils.getResId(context, "style", "hc_small_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resolveResourceId(dialogContext, "layout", "dialog_mch_alert_exit_main_light"));
        ((TextView) dialog.findViewById(resolveResourceId(dialogContext, "id", "dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(resolveResourceId(dialogContext, "id", "dialog_message"))).setText(message);

		Button okButton = ((Button) dialog.findViewById(resolveResourceId(dialogContext, "id", "ok")));
        okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onClick(view);
					if( dialog != null )
						dialog.dismiss();
				}
			});
        okButton.setText(positiveLabel);

		Button cancelButton = ((Button) dialog.findViewById(resolveResourceId(dialogContext, "id", "cancel")));
        cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if( dialog != null )
						dialog.dismiss();
				}
			});
        cancelButton.setText(negativeLabel);
        currentDialog = dialog;
		return dialog;
	}

    /**
     * The title and the button label are set only when they are non-null, otherwise the layout's
     * own text stays. OK calls listener when one is present and dismisses in every case. The
     * dialog is shown here and is not returned, so callers cannot dismiss it themselves.
     */
    public static void showAlertDialog(Context context,
                                       String title,
                                       String message,
                                       final Context dialogContext,
                                       String action_label,
                                       final View.OnClickListener listener)
    {
        final Dialog dialog = new Dialog(context, InflaterUtils.getResId(context, "style", "MCSelectPTBTypeDialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resolveResourceId(dialogContext, "layout", "dialog_mch_alert_main"));
        if( title != null )
            ((TextView) dialog.findViewById(resolveResourceId(dialogContext, "id", "dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(resolveResourceId(dialogContext, "id", "dialog_message"))).setText(message);

        Button okButton = ((Button) dialog.findViewById(resolveResourceId(dialogContext, "id", "ok")));
        okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( listener != null )
                        {
                            listener.onClick(view);
                            if( dialog != null )
                            {
                                dialog.dismiss();
                            }
                        }
                        else
                        {
                            if( dialog != null )
                            {
                                dialog.dismiss();
                            }
                        }
                    }
                });
        if( action_label != null )
        {
            okButton.setText(action_label);
        }
        currentDialog = dialog;
        dialog.show();
    }

    public static Dialog currentDialog;

    /**
     * The left button is the ok view and the right button is the cancel view. A null listener
     * leaves that button without a click handler, so tapping it does nothing. The message scrolls
     * through ScrollingMovementMethod.
     */
    public static Dialog createExitDialog(final Context context, String title, String message, String leftLabel, String rightLabel, final View.OnClickListener leftListener,
                                          final View.OnClickListener rightListener) {
        Dialog dialog = new Dialog(context, InflaterUtils.getResId(context, "style", "hc_small_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resolveResourceId(context, "layout", "dialog_mch_alert_exit_main_light"));
        ((TextView) dialog.findViewById(resolveResourceId(context, "id", "dialog_title"))).setText(title);
        ((TextView)dialog.findViewById(resolveResourceId(context, "id", "dialog_message"))).setText(message);
        ((TextView)dialog.findViewById(resolveResourceId(context, "id", "dialog_message"))).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((Button)dialog.findViewById(resolveResourceId(context, "id", "ok"))).setText(leftLabel);
        ((Button)dialog.findViewById(resolveResourceId(context, "id", "cancel"))).setText(rightLabel);

        if (leftListener != null) {
            dialog.findViewById(resolveResourceId(context, "id", "ok")).setOnClickListener(leftListener);
        }
        if (rightListener != null) {
            dialog.findViewById(resolveResourceId(context, "id", "cancel")).setOnClickListener(rightListener);
        }

        // The back key acts like the cancel button
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Fires on key-up only, passing a null view, so rightListener must not rely on the
                // view argument. Without a rightListener back does nothing, like the button.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (rightListener != null) {
                        rightListener.onClick(null);
                    }
                    return true;
                }
                return false;
            }
        });

        currentDialog = dialog;
        return dialog;
    }
}
