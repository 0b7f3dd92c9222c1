/*
 * Shows a quick-login prompt for the last used account and logs in automatically after a
 * three-second countdown unless the user acts first. QuickLoginBuilder collects the login,
 * change-account and close callbacks and adds the dialog through a fragment transaction.
 * onCreateView reads the saved user type to choose the account label, icon and last-login time,
 * wires the buttons, and starts LoginCountdown. The timer's finish and a tap on the login button
 * both lead to LoginCountdown.onTimeout, which disables the button and fires the login callback.
 * The change-account and close paths, and view teardown, cancel the countdown before anything
 * else.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import account.OrderRecord;
import config.Constants;
import app.listener.BindListener;
import app.sdk.SdkConstants;
import app.util.AccountStore;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.TimeFormatter;
import app.util.UserPrefs;
import googlepay.FentezoApiFactory;
import fentezo.core.GameInfo;

public class QuickLoginDialog extends BaseDialog {

    private QuickLoginBuilder options;
    private Button loginButton = null;
    /**
     * Null whenever no countdown is pending; cancelCountdown resets it after stopping the timer.
     */
    private LoginCountdown countdown;

    /**
     * Holds the button label from the layout; onTick appends the remaining seconds to it.
     */
    private String loginHint = "";
    private int screenHeight;

    private void setOptions(QuickLoginBuilder options) {
        this.options = options;
    }



    @Override
    protected void applyWindowSize() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        screenHeight = height;
        if (width >= height) {
            // 横屏 ＝》
            window.getAttributes().width = (int) (height * 0.87962963);
            Resources resources = FentezoApiFactory.getInstance().getCurrentActivity().getResources();
            int defaultDlgHeigth = InflaterUtils.getResId(context, "dimen", "quick_login_dlg_height");
            window.getAttributes().height = resources.getDimensionPixelSize(defaultDlgHeigth);
        } else {
            // 竖屏 ||
            window.getAttributes().width = (int) (width * SdkConstants.WIDTH_RATIO);
            Resources resources = FentezoApiFactory.getInstance().getCurrentActivity().getResources();
            int defaultDlgHeigth = InflaterUtils.getResId(context, "dimen", "quick_login_dlg_height");
            window.getAttributes().height = resources.getDimensionPixelSize(defaultDlgHeigth);

        }

        Logger.warn("UserQuickLoginDialog", "window size:(" + width + "," + height + ")");
        Logger.warn("UserQuickLoginDialog", "dialog size:(" + window.getAttributes().width + "," +
                window.getAttributes().height + ")");
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Can be called any number of times; after the first call countdown is null and later calls do
     * nothing.
     */
    public void cancelCountdown() {
        if (null != countdown) {
            countdown.cancel();
            countdown = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(InflaterUtils.getResId(
                context, "layout", "dialog_fentezo_quick_login"), container, false);
        // The stored user type selects which saved keys supply the display name and last-login
        // time. Any other type falls back to the latest account stored for the current game id.
        long userType = UserPrefs.readLong("usertype", context);
        long loginTime = 0;
        String showAccount = "";
        ImageView icon = (ImageView)view.findViewById(InflaterUtils.getResId(context, "id", "user_icon"));
        if (userType == Constants.USER_TYPE_FACEBOOK) {
            loginTime = UserPrefs.readLong("fbtime", context);
            showAccount = UserPrefs.readString("fbshowaccount", context);
            icon.setImageResource(InflaterUtils.getDrawableRes(context, "facebook_icon"));
        } else if (userType == Constants.USER_TYPE_GOOGLE) {
            loginTime = UserPrefs.readLong("gptime", context);
            showAccount = UserPrefs.readString("gpshowaccount", context);
            icon.setImageResource(InflaterUtils.getDrawableRes(context, "google_logo"));
        } else if (userType == Constants.USER_TYPE_YK) {
            loginTime = UserPrefs.readLong("yktime", context);
            showAccount = UserPrefs.readString("ykaccount", context);
        } else {
            // Here the record's product name is shown as the account label and its timestamp is
            // used as the login time. With no record, both keep their empty and zero defaults.
            OrderRecord account = AccountStore.getInstance().getLatestAccount(
                    FentezoApiFactory.getInstance().getCurrentActivity(), GameInfo.getInstance().getGameId());
            if (account != null) {
                showAccount = account.getProductName();
                loginTime = account.getTimestamp();
            }
        }
        TextView userName = (TextView)view.findViewById(
                InflaterUtils.getResId(context, "id", "show_id"));
        userName.setText(showAccount);
        TextView lastLogin = (TextView)view.findViewById(
                InflaterUtils.getResId(context, "id", "login_time"));
        // Both the current time and the saved time are passed in milliseconds; formatTimeAgo
        // converts their difference to seconds itself.
        long now = System.currentTimeMillis();
        String timeStr = TimeFormatter.formatTimeAgo(context, now, loginTime);
        lastLogin.setText(timeStr);

        loginButton = (Button)view.findViewById(
                InflaterUtils.getResId(context, "id", "btn_mc_user_login"));
        // Tapping login skips the remaining wait. It runs the same onTimeout the timer would, then
        // cancels the timer so onFinish cannot call it a second time. Once countdown is null,
        // further taps do nothing here.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != countdown) {
                    countdown.onTimeout();
                    cancelCountdown();
                }
            }
        });
        // Read before countdown.start(), so the first onTick already has the original label to
        // prefix.
        loginHint = loginButton.getText().toString();

        (view.findViewById(InflaterUtils.getResId(
                context, "id", "btn_mc_change_account"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling before dismissing keeps the automatic login from firing for the
                // account the user is leaving.
                cancelCountdown();
                dismissAllowingStateLoss();
                if (null != options.changeAccountListener) {
                    options.changeAccountListener.onClick(v);
                }
            }
        });

        (view.findViewById(InflaterUtils.getResId(
                context, "id", "show_user_frame"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelCountdown();
                dismissAllowingStateLoss();
                if (null != options.changeAccountListener) {
                    options.changeAccountListener.onClick(v);
                }
            }
        });

        // Started as soon as the view is built, so the countdown begins the moment the dialog
        // appears.
        countdown = new LoginCountdown(loginButton);
        countdown.start();

        (view.findViewById(InflaterUtils.getResId(
                context, "id", "mch_tv_login_close"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelCountdown();
                dismissAllowingStateLoss();
                if (null != options.closeListener) {
                    options.closeListener.onClick(v);
                }
            }
        });

        // Outside taps cannot cancel the dialog, and the key listener consumes the back key's
        // release, so back has no effect here.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The timer still calls into this dialog even though it holds the button only weakly, so
        // it is stopped when the view goes away.
        cancelCountdown();
        super.onDestroyView();
    }

    /**
     * Runs for 3000 ms and ticks every 500 ms. The button is held through a WeakReference, so a
     * pending timer does not keep the view alive.
     */
    private class LoginCountdown extends CountDownTimer {
        private WeakReference buttonRef;
        public LoginCountdown(Button button) {
            super(3000L, 500L);
            buttonRef = new WeakReference<>(button);
        }

        /**
         * Shared by onFinish and the login button's click. It switches the label to the LOGIN_REQ
         * string, disables the button so it cannot be tapped again, then invokes
         * loginCallback.onStartLogin. If the button has already been collected, nothing happens,
         * and the login callback is not called.
         */
        public void onTimeout() {
            if (buttonRef.get() != null && null != buttonRef.get()) {
                ((Button)buttonRef.get()).setText(InflaterUtils.getResId(context, "string", "LOGIN_REQ"));
                ((Button)buttonRef.get()).setEnabled(false);
                if (null != options.loginCallback) {
                    options.loginCallback.onStartLogin();
                }
            }
        }

        @Override
        public void onFinish() {
            onTimeout();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A cleared reference means the view is gone, so the timer stops itself instead of
            // updating a missing button.
            if (buttonRef.get() == null) {
                cancel();
            } else {
                // Whole seconds are truncated, then one is added for display. For example, 2600 ms
                // left gives 2, shown as 3, and 400 ms left gives 0, shown as 1.
                int secondsLeft = (int)(millisUntilFinished / 1000L);
                String loginButtonText = loginHint + TimeFormatter.formatSeconds(context, secondsLeft+1);
                ((Button)buttonRef.get()).setText(loginButtonText);
            }
        }
    }

    /**
     * Any callback left null is skipped when its button is used. The dialog keeps a reference to
     * this builder and reads the listeners from it when clicks happen.
     */
    public static class QuickLoginBuilder {
        private BindListener loginCallback = null;
        private View.OnClickListener changeAccountListener = null;
        private View.OnClickListener closeListener = null;
        private Bundle args = new Bundle();

        private QuickLoginDialog createDialog(Context context) {
            QuickLoginDialog dlg = new QuickLoginDialog();
            dlg.setArguments(args);
            dlg.setOptions(this);
            return dlg;
        }


        public QuickLoginBuilder setChangeAccountListener(View.OnClickListener changeAccountListener) {
            this.changeAccountListener = changeAccountListener;
            return this;
        }

        public QuickLoginBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public QuickLoginBuilder setLoginCallback(BindListener loginCallback) {
            this.loginCallback = loginCallback;
            return this;
        }

        /**
         * Returns null and shows nothing when fragmentManager is null. commitAllowingStateLoss
         * lets the dialog be added even after the host has saved its state.
         */
        public QuickLoginDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                Logger.error("UserQuickLoginDialog", "show error : fragment manager is null.");
                return null;
            }
            QuickLoginDialog dialog = createDialog(context);
            Logger.debug("UserQuickLoginDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "UserQuickLoginDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }

}
