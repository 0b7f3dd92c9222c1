/*
 * Shows an account registration form with account, password and confirmation fields plus an
 * agreement toggle, and passes a validated account and password to the register callback. Text
 * watchers check each field as the user types and show inline tip views. The register button runs
 * the same checks silently and toasts the first failure through the shared lastError field. The
 * check helpers serve both account and password, with a boolean choosing the tip view and message.
 * RegisterBuilder collects the back, close, key and register callbacks, and the dialog reads them
 * back from that builder when its controls are used.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listener.BindListener;
import app.sdk.SdkConstants;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.PasswordFieldBinder;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UrlOpener;
import googlepay.FentezoApiFactory;
import googlepay.FentezoSettings;

import java.util.regex.Pattern;

public class RegisterDialog extends BaseDialog {

    private RegisterBuilder options;

    /**
     * Starts true to match the selected background that onCreateView sets on agreeButton;
     * agreeClickListener flips it.
     */
    boolean agreed = true;
    Button agreeButton;
    String accountError = "";
    TextView passwordTips;
    TextView confirmPasswordTips;
    RelativeLayout eyeFrame;
    ImageView eyeIcon;
    EditText passwordInput;
    EditText confirmPasswordInput;
    EditText accountInput;
    TextView accountTips;
    String passwordError = "";
    String confirmError = "";
    /**
     * Message of the most recent failed check. The register button toasts it right after a silent
     * check returns false, so each check must set it before returning false in that mode.
     */
    String lastError = "";

    /**
     * Attached to both the agree button and the agreement text. A tap on the text opens the
     * registration terms URL with the current language appended as a lang query parameter, and
     * leaves agreed unchanged. A tap on the button toggles agreed and swaps between the selected
     * and unselected drawables.
     */
    View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (InflaterUtils.getResId(context, "id", "txt_mc_read") == v.getId()) {
                String userRegServUrl = FentezoSettings.getInstance().getUserRegServUrl(context);
                userRegServUrl = userRegServUrl + "?lang=" + FentezoApiFactory.getInstance().getLanguage();
                UrlOpener.openUrl(context, userRegServUrl);
                return;
            }
            agreed = !agreed;
            if (agreed) {
                agreeButton.setBackgroundResource(
                        InflaterUtils.getResId(context, "drawable", "mch_common_btn_yixuan"));
            }else {
                agreeButton.setBackgroundResource(
                        InflaterUtils.getResId(context, "drawable", "mch_common_btn_weixuan"));
            }
        }
    };

    /**
     * Requires the whole string to be one or more ASCII letters or digits, because Pattern.matches
     * needs a full match. For example, "abc123" passes, while "abc_123" and "" fail. The same rule
     * and message apply to account and password; isAccount only picks the tip view. With showTip
     * set, an empty value hides the tip rather than showing the error, but the method still
     * returns false.
     */
    private boolean checkAccountFormat(boolean isAccount, String account, boolean showTip) {

        TextView textView = null;
        if (isAccount) {
            textView = accountTips;
        } else {
            textView = passwordTips;
        }
        String pattern = "[A-Za-z0-9]+";
        if (!Pattern.matches(pattern, account)) {
            String err = InflaterUtils.getLocalizedString(context, "reg_acc_regex");
            if (showTip) {
                if (account.length() == 0) {
                    textView.setVisibility(View.GONE);
                }else {
                    textView.setVisibility(View.VISIBLE);
                }
                textView.setText(err);
            }
            lastError = err;
            return false;
        }
        return true;
    }

    /**
     * Accepts lengths 6 to 18 inclusive, so "abc12" (5 characters) fails and an 18-character value
     * passes. isAccount picks both the tip view and whether the account or password length message
     * is used. Empty input hides the tip, as in checkAccountFormat.
     */
    private boolean checkPasswordLength(boolean isAccount, String account, boolean showTip) {

        TextView textView = null;
        if (isAccount) {
            textView = accountTips;
        } else {
            textView = passwordTips;
        }
        if (account.length() < 6 || account.length() > 18) {
            String err;
            if (isAccount) {
                err = InflaterUtils.getLocalizedString(context, "reg_acc_wrong_length");
            } else {
                err = InflaterUtils.getLocalizedString(context, "reg_pwd_wrong_length");
            }
            if (showTip) {
                if (account.length() == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
                textView.setText(err);
            }
            lastError = err;
            return false;
        }
        return true;

    }

    /**
     * Fails only when the confirmation is non-empty and differs from the password. An empty
     * confirmation counts as a match here, which is why the register button checks equality again
     * afterwards. Both values are trimmed first, so " abc123" and "abc123" match. With showTip,
     * the message goes to the confirmation tip and passwordError; without it, only lastError is
     * set.
     */
    private boolean checkPasswordsMatch(boolean showTip) {
        String pwd1 = passwordInput.getText().toString().trim();
        String pwd2 = confirmPasswordInput.getText().toString().trim();
        if (!pwd2.isEmpty() && !pwd1.equals(pwd2)) {
            if (showTip) {
                confirmPasswordTips.setVisibility(View.VISIBLE);
                String err = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                passwordError = err;
                confirmPasswordTips.setText(err);
            } else {
                lastError = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
            }
            return false;
        }
        return true;
    }

    // 账号输入框的选中状态
    private void setAccountFrameFocus(View view, boolean focus) {
        // 账号输入框中间那个长的
        final RelativeLayout accountFrame =
                (RelativeLayout) view.findViewById(InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));
        // 账号输入框左边的icon
        final ImageView accountImageView =
                (ImageView) view.findViewById(InflaterUtils.getResId(context, "id", "login_icon"));

        // The frame's pressed state mirrors the field's focus. Both views are looked up again from
        // the given root on every focus change.
        accountFrame.setPressed(focus);
        if (focus) {
            accountImageView.setImageResource(
                    InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
        } else {
            accountImageView.setImageResource(
                    InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
        }
    }

    private void setOptions(RegisterBuilder options) { this.options = options; }

    // 密码输入框的选中状态
    private void setPasswordFrameFocus(View view, boolean focus,
                                                   RelativeLayout passwordFrame, ImageView passwordImageView) {
        passwordFrame.setPressed(focus);
        if (focus) {
            passwordImageView.setImageResource(
                    InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
        } else {
            passwordImageView.setImageResource(
                    InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
        }
    }

    @Override
    protected void applyWindowSize() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        if (width >= height) {
            // 横屏 ＝》
            window.getAttributes().width = (int) (height * SdkConstants.WIDTH_RATIO);
            Resources resources = FentezoApiFactory.getInstance().getCurrentActivity().getResources();
            int defaultDlgHeigth = InflaterUtils.getResId(context, "dimen", "reg_dlg_height");
            window.getAttributes().height = resources.getDimensionPixelSize(defaultDlgHeigth);
        } else {
            // 竖屏 ||
            window.getAttributes().width = (int) (width * SdkConstants.WIDTH_RATIO);
            Resources resources = FentezoApiFactory.getInstance().getCurrentActivity().getResources();
            int defaultDlgHeigth = InflaterUtils.getResId(context, "dimen", "reg_dlg_height");
            window.getAttributes().height = resources.getDimensionPixelSize(defaultDlgHeigth);
        }
        Logger.warn("UserRegDialog", "window size:(" + width + "," + height + ")");
        Logger.warn("UserRegDialog", "dialog size:(" + window.getAttributes().width + "," +
                window.getAttributes().height + ")");
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Declared final so the anonymous focus listeners below can pass this root to
        // setAccountFrameFocus.
        final View view = inflater.inflate(InflaterUtils.getResId(
                context, "layout", "dialog_fentezo_user_register"), container, false);

        view.findViewById(InflaterUtils.getResId(
                context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismisses first, then calls the optional backListener; the form contents are
                // neither checked nor cleared.
                dismissAllowingStateLoss();
                if (null != options.backListener) {
                    options.backListener.onClick(view);
                }
            }
        });

        (view.findViewById(InflaterUtils.getResId(
                context, "id", "mch_tv_login_close"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (null != options.closeListener) {
                    options.closeListener.onClick(v);
                }
            }
        });

        // 账号输入框中间那个长的
        final RelativeLayout accountFrame =
                (RelativeLayout) view.findViewById(InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));
        //账号
        accountInput =
                (EditText) view.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_account"));
        accountTips =
                (TextView) view.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_account_tips"));
        // Validates on every edit, format first and then length, so at most one account message
        // shows at a time. The tip is hidden only when both checks pass.
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed before checking, so surrounding spaces neither fail the pattern nor
                // count toward the length.
                String account = accountInput.getText().toString().trim();
                if (!checkAccountFormat(true, account, true)) {
                    return;
                }

                if (!checkPasswordLength(true, account, true)) {
                    return;
                }
                accountTips.setVisibility(View.GONE);

            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setAccountFrameFocus(view, hasFocus);
            }
        });
        // 密码输入框中间那个长的
        final RelativeLayout passwordFrame =
                (RelativeLayout) view.findViewById(InflaterUtils.getResId(context, "id", "login_edit_pwd_frame"));
        // 密码输入框左边的icon
        final ImageView passwordImageView =
                (ImageView) view.findViewById(InflaterUtils.getResId(context, "id", "login_pwd_icon"));

        passwordTips =
                (TextView) view.findViewById(InflaterUtils.getResId(context, "id", "edt_register_pwd_tips"));
        confirmPasswordTips =
                (TextView) view.findViewById(InflaterUtils.getResId(context, "id", "edt_register_pwd_tips2"));

        passwordInput =
                (EditText) view.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_password"));
        // Once format and length pass, the password tip is hidden and the match is checked again.
        // Editing the password can make or break a match with text already typed in the
        // confirmation field.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = passwordInput.getText().toString().trim();
                if (!checkAccountFormat(false, password, true)) {
                    return;
                }
                if (!checkPasswordLength(false, password, true)) {
                    return;
                }

                // 确认密码处理
                passwordTips.setVisibility(View.GONE);
                if (!checkPasswordsMatch(true)) {
                    return;
                }
                confirmPasswordTips.setVisibility(View.GONE);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setPasswordFrameFocus(view, hasFocus, passwordFrame, passwordImageView);
            }
        });
        // 密码输入框中间那个长的
        final RelativeLayout passwordFrame2 =
                (RelativeLayout) view.findViewById(InflaterUtils.getResId(context, "id", "login_edit_pwd_frame2"));
        // 密码输入框左边的icon
        final ImageView passwordImageView2 =
                (ImageView) view.findViewById(InflaterUtils.getResId(context, "id", "login_pwd_icon2"));
        confirmPasswordInput =
                (EditText) view.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_password2"));
        // Only the match is checked here; a confirmation that matches is the same text as the
        // password, which is validated by its own watcher.
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!checkPasswordsMatch(true)) {
                    return;
                }
                confirmPasswordTips.setVisibility(View.GONE);

            }
        });
        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setPasswordFrameFocus(view, hasFocus, passwordFrame2, passwordImageView2);
            }
        });


        eyeFrame =
                (RelativeLayout) view.findViewById(InflaterUtils.getResId(context, "id", "rl_mch_login_eye"));
        eyeIcon =
                (ImageView) view.findViewById(InflaterUtils.getResId(context, "id", "iv_mch_login_eye"));
        (new PasswordFieldBinder()).bind(context, passwordInput, null, eyeFrame, eyeIcon);
        // Starts with the selected drawable so it agrees with agreed being true.
        agreeButton = (Button)view.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_read"));
        agreeButton.setBackgroundResource(
                InflaterUtils.getResId(context, "drawable", "mch_common_btn_yixuan"));
        agreeButton.setOnClickListener(agreeClickListener);

        TextView textView = (TextView)view.findViewById(
                InflaterUtils.getResId(context, "id", "txt_mc_read"));
        String agreementStr = InflaterUtils.getLocalizedString(context, "LOGIN_I_AGREE");
        SpannableString spannableString = new SpannableString(agreementStr);
        String agreement = InflaterUtils.getLocalizedString(context, "LOGIN_AGREEMENT");
        int index = agreementStr.indexOf(agreement);
        int end = index + agreement.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5abdff")), index, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Same listener as agreeButton; its id check sends this tap to the terms page instead of
        // toggling agreement.
        view.findViewById(InflaterUtils.getResId(context, "id", "txt_mc_read")).setOnClickListener(agreeClickListener);

        (view.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_register")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.hideKeyboard(context, v);

                        // Checks run in a fixed order and stop at the first failure: agreement,
                        // non-empty account, account format, account length, password format,
                        // password length, match, then strict equality.
                        if (!agreed) {
                            // 请先阅读用户注册协议
                            String message = InflaterUtils.getLocalizedString(context, "PLEASE_READ_ACC_AGREEMNET");
                            ToastUtils.showToast(context, message);
                            return;
                        }
                        String account = accountInput.getText().toString().trim();
                        if (StringUtils.isNullOrEmptyOrNullString(account)) {

                            // An empty account shows the LOGIN_HINT string from
                            // getStringResource rather than a check message.
                            String message = getStringResource("LOGIN_HINT");
                            ToastUtils.showToast(context, message);
                            return;
                        }
                        String password = passwordInput.getText().toString().trim();
                        String confirmPassword = confirmPasswordInput.getText().toString().trim();
                        // Silent mode (showTip false) leaves the tip views untouched and reports
                        // only through lastError.
                        if (!checkAccountFormat(true, account, false)) {
                            ToastUtils.showToast(context, lastError);
                            return;
                        }
                        if (!checkPasswordLength(true, account, false)) {
                            ToastUtils.showToast(context, lastError);
                            return;
                        }
                        if (!checkAccountFormat(false, password, false)) {
                            ToastUtils.showToast(context, lastError);
                            return;
                        }
                        if (!checkPasswordLength(false, password, false)) {
                            ToastUtils.showToast(context, lastError);
                            return;
                        }
                        if (!checkPasswordsMatch(false)) {
                            ToastUtils.showToast(context, lastError);
                            return;
                        }
                        // Catches the case checkPasswordsMatch lets through, an empty
                        // confirmation. For example, a password of "abc123" with an empty
                        // confirmation passes the match check but fails here.
                        if (!password.equals(confirmPassword)) {
                            String message = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                            ToastUtils.showToast(context, message);
                            return;
                        }
                        // Only the trimmed account and password are passed on; the dialog is not
                        // dismissed here.
                        if (null != options.registerCallback) {
                            options.registerCallback.onRegister(account, password);
                        }
                    }
                });

        // Outside taps cannot cancel the dialog. On the back key's release the dialog is
        // dismissed, then keyListener decides whether the event is consumed; with no keyListener
        // it is consumed. Key-down events return false.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if (null != options.keyListener) {
                        return options.keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Any callback left null is skipped when its control is used. args starts empty and becomes
     * the dialog's arguments.
     */
    public static class RegisterBuilder {
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener closeListener;
        private BindListener registerCallback;
        private View.OnClickListener backListener;
        private Bundle args = new Bundle();


        private RegisterDialog createDialog(Context context) {
            RegisterDialog dlg = new RegisterDialog();
            dlg.setArguments(args);
            dlg.setOptions(this);
            return dlg;
        }


        public RegisterBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public RegisterBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public RegisterBuilder setRegisterCallback(BindListener registerCallback) {
            this.registerCallback = registerCallback;
            return this;
        }

        public RegisterBuilder setBackListener(View.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }

        /**
         * Returns null and shows nothing when fragmentManager is null. Otherwise it adds the
         * dialog under the tag UserRegDialog and commits with commitAllowingStateLoss, so the
         * dialog can be added even after the host's state is saved.
         */
        public RegisterDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                Logger.error("UserRegDialog", "show error : fragment manager is null.");
                return null;
            }
            RegisterDialog dialog = createDialog(context);
            Logger.debug("UserRegDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "UserRegDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
