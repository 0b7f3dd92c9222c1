/*
 * Shows short CustomToast messages and hides the soft keyboard. From Android 9 each message gets a
 * new toast. On older versions one static toast is reused: its text is replaced when the message
 * changes, and the same message is shown again only after the clock has moved on.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import googlepay.FentezoApiFactory;

import widget.CustomToast;

public abstract class ToastUtils {

    protected static CustomToast toast;
    private static String lastMessage;
    private static long lastShowTime;
    private static long currentTime;

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly in place.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showToast(Context context, String text) {
        showMessage(context, text);
    }

    public static void showToastRes(Context context, String msgId) {
        showMessage(context, InflaterUtils.getLocalizedString(context, msgId));
    }

    private static void showMessage(Context context, String text) {

        FentezoApiFactory.getInstance().getCurrentActivity();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            CustomToast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        } else {

            // The first toast does not record lastMessage, so the next call takes the text-changed
            // branch.
            if (toast == null) {
                toast = CustomToast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.show();
                lastShowTime = System.currentTimeMillis();
            } else {
                currentTime = System.currentTimeMillis();
                if (text.equals(lastMessage)) {
                    // Needs at least one millisecond since lastShowTime.
                    if (currentTime - lastShowTime > 0) {
                        toast.show();
                    }
                } else {
                    lastMessage = text;
                    toast.setText(text);
                    toast.show();
                }
            }
        }
        // Reached only below Android 9.
        lastShowTime = currentTime;
    }
}
