package widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's toast: a thin holder of an android.widget.Toast, made through makeText like the
 * platform one. ToastUtils shows its messages with it and LoginManager the welcome toast.
 */
public class CustomToast {

    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static CustomToast makeText(Context context, String text, int duration) {
        return new CustomToast(Toast.makeText(context, text, duration));
    }

    /**
     * The welcome toast's form: userType is the login type of the user greeted and does not change
     * the toast; a time of 3000 ms or more shows it for Toast.LENGTH_LONG, a shorter one for
     * Toast.LENGTH_SHORT.
     */
    public static CustomToast makeText(Context context, String text, int userType, int millis) {
        return makeText(context, text, millis >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }

    public void setText(String text) {
        toast.setText(text);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }
}
