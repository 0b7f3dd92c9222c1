/*
 * Shows a dialog fragment the user cannot cancel, where a signed-in user picks an account name and
 * password to bind. It hands these, with the current session nickname and token, to a BindListener
 * supplied by the caller. Callers set listeners on the nested Builder and call show, which creates
 * the fragment, gives it that Builder and adds it through a FragmentTransaction. onCreateView
 * inflates the layout and wires three TextWatchers that keep validity flags and error messages in
 * fields; the bind button reads those flags in a fixed order before calling the listener. The back
 * button, the close button and the hardware back key all dismiss the dialog first and then call
 * their optional listeners.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.PasswordFieldBinder;
import app.util.ToastUtils;
import app.util.UrlOpener;
import app.sdk.SdkConstants;
import fentezo.core.ApiUrls;
import fentezo.core.SessionManager;
import app.listener.BindListener;

import java.util.regex.Pattern;

/**
 * Used to let the user bind account with a platform one
 */
public class UserBindDialog extends BaseDialog {

    /**
     * These inputs and tip labels are assigned in onCreateView, and the watchers and click
     * handlers read them afterwards, so they must not run before the view is built.
     */
    EditText passwordEdit, confirmPasswordEdit, accountEdit;
    Button agreeButton;
    RelativeLayout eyeFrame;
    ImageView eyeIcon;
    TextView passwordTips, confirmTips, accountTips;
    /**
     * agreed starts true to match the selected checkbox drawable applied in onCreateView. The
     * three valid flags start false and are set only by the text watchers, so the bind button
     * refuses until each field has been edited into a valid state.
     */
    boolean agreed = true, passwordValid = false, confirmValid = false, accountValid = false;
    /**
     * Each holds the message last set by the matching watcher, which the bind button shows as a
     * toast when the related flag is false.
     */
    String passwordError = "", confirmError = "", accountError = "";
    /**
     * Shared by the checkbox button and the agreement text; the id of the clicked view decides
     * which action runs.
     */
    View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the agreement text counts as agreeing and opens the signed agreement URL,
            // without changing the checkbox drawable.
            if (InflaterUtils.getResId(context, "id", "txt_mc_read") == v.getId()) {
                agreed = true;
                UrlOpener.openUrl(context, ApiUrls.getUserRegServUrl());
            } else {
                // Tapping the checkbox flips the flag and swaps between the selected and
                // unselected drawables, so the image follows the state.
                agreed = !agreed;
                if (agreed) {
                    agreeButton.setBackgroundResource(InflaterUtils.getResId(context, "drawable", "mch_common_btn_yixuan"));
                } else {
                    agreeButton.setBackgroundResource(InflaterUtils.getResId(context, "drawable", "mch_common_btn_weixuan"));
                }
            }
        }
    };
    /**
     * Supplies the listeners read at click time; Builder.create sets it before the fragment is
     * added, so it is present by the time onCreateView runs.
     */
    private Builder builder;

    @Override
    protected void applyWindowSize() {
        Window dialogWindow = getDialog().getWindow();
        Point size = new Point();
        WindowManager wm = dialogWindow.getWindowManager();
        wm.getDefaultDisplay().getSize(size);
        int x = size.x;
        int y = size.y;
        // Width is a fraction of the shorter screen side. On a 1920x1080 landscape display y is
        // used, giving 1080 times WIDTH_RATIO; on 1080x1920 portrait x gives the same value, so
        // the width does not change with orientation.
        if (x >= y) {
            dialogWindow.getAttributes().width = (int) (y * SdkConstants.WIDTH_RATIO);
            // Height comes from a fixed dimen resource read through this dialog's context, the same
            // in both branches.
            dialogWindow.getAttributes().height = context.getResources()
                    .getDimensionPixelSize(
                            InflaterUtils.getResId(context, "dimen", "reg_dlg_height"));
        } else {
            dialogWindow.getAttributes().width = (int) (x * SdkConstants.WIDTH_RATIO);
            dialogWindow.getAttributes().height = context.getResources()
                    .getDimensionPixelSize(
                            InflaterUtils.getResId(context, "dimen", "reg_dlg_height"));
        }
        Logger.warn("UserBindNormalDialog", "window size:(" + x + "," + y + ")");
        Logger.warn("UserBindNormalDialog", "dialog size:(" + dialogWindow.getAttributes().width + ","
                + dialogWindow.getAttributes().height + ")");
        // Centering keeps the sized window in the middle of the screen whatever the orientation.
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Update the account edit widget, it may change after user clicked.
     */
    private void highlightAccountFrame(final View root, boolean hasFocus) {
        // The frame and icon are looked up in root on every focus change rather than kept in
        // fields.
        RelativeLayout accountFrame = (RelativeLayout) root.findViewById(
                InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));

        ImageView accountIcon = (ImageView) root.findViewById(
                InflaterUtils.getResId(context, "id", "login_icon"));

        // The pressed state mirrors focus, so the frame's pressed drawable shows while the account
        // field is focused.
        accountFrame.setPressed(hasFocus);
        if (hasFocus == true) {
            accountIcon.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
        } else {
            accountIcon.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
        }
    }

    /**
     * Called only from Builder.create, before the transaction commits.
     */
    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Takes the frame and icon from the caller, so one method serves both the password and the
     * confirm fields.
     */
    private void highlightPasswordFrame(final View root, boolean hasFocus,
                                        final RelativeLayout frame, final ImageView icon) {
        frame.setPressed(hasFocus);
        if (hasFocus == true) {
            icon.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
        } else {
            icon.setImageResource(InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name at runtime through InflaterUtils; attachToRoot is false
        // because the fragment attaches the returned view itself.
        final View root = inflater.inflate(
                InflaterUtils.getResId(context, "layout", "dialog_fentezo_user_bind"),
                container, false);

        root.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_goback"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs; allowing state loss
                        // avoids the exception a plain dismiss throws after the host has saved its
                        // state.
                        dismissAllowingStateLoss();
                        if (null != builder.backListener) {
                            builder.backListener.onClick(v);
                        }
                    }
                });

        root.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        if (null != builder.closeListener) {
                            builder.closeListener.onClick(v);
                        }
                    }
                });

        /*
            Account part
         */
        RelativeLayout accountFrame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));
        // The account watcher recomputes accountValid and accountError from scratch on every edit.
        accountEdit = (EditText) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_account"));
        accountTips = (TextView) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_account_tips"));
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String accountTest = accountEdit.getText().toString().trim();
                accountValid = false;
                // Characters are checked first, then a length of 6 to 18. For example, "ab_c"
                // fails the pattern and stores reg_acc_regex; "abc12" passes but is 5 long and
                // stores reg_acc_wrong_length; "abc123" sets accountValid.
                if (!Pattern.matches("[A-Za-z0-9]+", accountTest)) {
                    // Empty text also fails the + pattern. The tip stays hidden then, but the
                    // error message is still stored for the bind button.
                    if (accountTest.length() == 0) {
                        accountTips.setVisibility(View.GONE);
                    } else {
                        accountTips.setVisibility(View.VISIBLE);
                    }
                    accountError = InflaterUtils.getLocalizedString(context, "reg_acc_regex");
                    accountTips.setText(accountError);
                } else if ((accountTest.length() < 6) || (accountTest.length() > 18)) {
                    if (accountTest.length() == 0) {
                        accountTips.setVisibility(View.GONE);
                    } else {
                        accountTips.setVisibility(View.VISIBLE);
                    }
                    accountError = InflaterUtils.getLocalizedString(context, "reg_acc_wrong_length");
                    accountTips.setText(accountError);
                } else {
                    accountValid = true;
                    accountTips.setVisibility(View.GONE);
                }
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightAccountFrame(root, hasFocus);
            }
        });

        /*
            Password part
         */
        final RelativeLayout passwordFrame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_pwd_frame"));
        final ImageView passwordIcon = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "login_pwd_icon"));
        passwordTips = (TextView) root.findViewById(InflaterUtils.getResId(context, "id", "edt_register_pwd_tips"));
        confirmTips = (TextView) root.findViewById(InflaterUtils.getResId(context, "id", "edt_register_pwd_tips2"));
        passwordEdit = (EditText) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_password"));
        // The password watcher resets passwordValid, then checks format, length and agreement with
        // the confirm box in that order.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordText = passwordEdit.getText().toString().trim();
                // confirmPasswordEdit is assigned further down in this method, before any typing
                // can reach this watcher.
                String confirmPasswordText = confirmPasswordEdit.getText().toString().trim();
                passwordValid = false;
                if (!Pattern.matches("[A-Za-z0-9]+", passwordText)) {
                    if (passwordText.length() == 0) {
                        passwordTips.setVisibility(View.GONE);
                    } else {
                        passwordTips.setVisibility(View.VISIBLE);
                    }
                    passwordError = InflaterUtils.getLocalizedString(context, "reg_pwd_regex");
                    passwordTips.setText(passwordError);
                } else {
                    if (passwordText.length() < 6 || passwordText.length() > 18) {
                        if (passwordText.length() == 0) {
                            passwordTips.setVisibility(View.GONE);
                        } else {
                            passwordTips.setVisibility(View.VISIBLE);
                        }
                        passwordError = InflaterUtils.getLocalizedString(context, "reg_pwd_wrong_length");
                        passwordTips.setText(passwordError);
                    } else {
                        // A well-formed password is marked valid only when the confirm box is
                        // empty or matches it. With "abc123" and a confirm of "abc124",
                        // confirmValid becomes false and passwordValid stays false, so editing
                        // either box re-checks the pair.
                        if (!confirmPasswordText.isEmpty() && !passwordText.equals(confirmPasswordText)) {
                            confirmTips.setVisibility(View.VISIBLE);
                            confirmError = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                            confirmTips.setText(confirmError);
                            confirmValid = false;
                        } else {
                            // A matching or empty confirm satisfies both checks, so both flags and
                            // both tips are cleared together.
                            confirmValid = true;
                            confirmTips.setVisibility(View.GONE);
                            passwordValid = true;
                            passwordTips.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightPasswordFrame(root, hasFocus, passwordFrame, passwordIcon);
            }
        });

        /*
            Confirm_Password part
         */
        final RelativeLayout passwordFrame2 = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_pwd_frame2"));
        final ImageView passwordIcon2 = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "login_pwd_icon2"));
        confirmPasswordEdit = (EditText) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_password2"));
        // The confirm watcher compares against the password text; when they match it also marks a
        // well-formed password valid, which a mismatch seen by the password watcher left false.
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordText = passwordEdit.getText().toString().trim();
                String confirmPasswordText = confirmPasswordEdit.getText().toString().trim();
                // An empty confirm counts as valid here. The bind button's final equality check
                // catches a valid password with an empty confirm: for "abc123" against "", it
                // shows the not-same toast.
                if (!confirmPasswordText.isEmpty() && !passwordText.equals(confirmPasswordText)) {
                    confirmTips.setVisibility(View.VISIBLE);
                    confirmError = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                    confirmTips.setText(confirmError);
                    confirmValid = false;
                } else {
                    confirmValid = true;
                    confirmTips.setVisibility(View.GONE);
                    if (Pattern.matches("[A-Za-z0-9]+", passwordText) && passwordText.length() >= 6 && passwordText.length() <= 18) {
                        passwordValid = true;
                        passwordTips.setVisibility(View.GONE);
                    }
                }
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightPasswordFrame(root, hasFocus, passwordFrame2, passwordIcon2);
            }
        });

        eyeFrame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "rl_mch_login_eye"));
        eyeIcon = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "iv_mch_login_eye"));
        (new PasswordFieldBinder()).bind(context, passwordEdit, null, eyeFrame, eyeIcon);

        agreeButton = (Button) root.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_read"));
        // The initial selected drawable matches agreed starting true.
        agreeButton.setBackgroundResource(InflaterUtils.getResId(context, "drawable", "mch_common_btn_yixuan"));
        agreeButton.setOnClickListener(agreeClickListener);

        TextView agreement = (TextView) root.findViewById(InflaterUtils.getResId(context, "id", "txt_mc_read"));
        String iagree = InflaterUtils.getLocalizedString(context, "LOGIN_I_AGREE");
        SpannableString ss = new SpannableString(iagree);
        String agree = InflaterUtils.getLocalizedString(context, "LOGIN_AGREEMENT");
        // The localized sentence must contain the agreement string. Otherwise indexOf returns -1,
        // and setSpan rejects the negative start. Only that substring is coloured.
        int startIndex = iagree.indexOf(agree);
        int endIndex = startIndex + agree.length();
        //set the color
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5abdff")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(ss);
        // The agreement text shares agreeClickListener with the checkbox; the id check there tells
        // them apart.
        root.findViewById(InflaterUtils.getResId(context, "id", "txt_mc_read"))
                .setOnClickListener(agreeClickListener);

        // The fields start empty, so the bind button names what their watchers find for empty text.
        accountError = InflaterUtils.getLocalizedString(context, "reg_acc_regex");
        passwordError = InflaterUtils.getLocalizedString(context, "reg_pwd_regex");
        confirmError = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
        Button bindButton = (Button) root.findViewById(InflaterUtils.getResId(context, "id", "btn_bind_user"));
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password;
                ToastUtils.hideKeyboard(context, v);
                // Checks run in this order and stop at the first failure, so the user sees one
                // toast at a time: agreement, then account, confirm and password.
                if (agreed == false) {
                    String warn = InflaterUtils.getLocalizedString(context, "PLEASE_READ_ACC_AGREEMNET");
                    ToastUtils.showToast(context, warn);
                } else if (!accountValid) {
                    ToastUtils.showToast(context, accountError);
                } else if (!confirmValid) {
                    ToastUtils.showToast(context, confirmError);
                } else if (!passwordValid) {
                    ToastUtils.showToast(context, passwordError);
                } else {
                    password = passwordEdit.getText().toString().trim();
                    String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                    // The current texts are compared again because confirmValid can be true while
                    // the confirm box is empty.
                    if (!password.equals(confirmPassword)) {
                        String notSame = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                        ToastUtils.showToast(context, notSame);
                    } else {
                        // Without a BindListener, a valid form does nothing; the button never
                        // dismisses the dialog itself.
                        if (builder.bindListener != null) {
                            // The current session's nickname is passed as the openid argument,
                            // together with its token, the trimmed account and the password.
                            String openid = SessionManager.getInstance().getSessionUserId();
                            String oldAccount = SessionManager.getInstance().getSessionAccount();
                            builder.bindListener.onBindUser(openid, oldAccount, accountEdit.getText().toString().trim(), password);
                        }
                    }
                }
            }
        });

        // Not cancelable, so back presses and outside touches do not dismiss the dialog on their
        // own; the key listener below handles back.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of the back key is acted on, and the down event returns
                // false. The caller's keyListener result is returned when one is set; otherwise
                // true marks the key as handled.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if (builder.keyListener != null) {
                        return builder.keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
        return root;
    }


    /**
     * Collects optional listeners, and each setter returns this for chaining. The shown fragment
     * keeps a reference to this same object, so a setter called after show takes effect at that
     * dialog's next click.
     */
    public static class Builder {

        private Bundle arguments;
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener backListener;
        private View.OnClickListener closeListener;
        private BindListener bindListener;

        public Builder() {
            // The Bundle stays empty here and becomes the fragment's arguments.
            arguments = new Bundle();
        }

        /**
         * Private, so show is the only way to obtain an instance with its builder set.
         */
        private UserBindDialog create(Context context) {
            UserBindDialog fragment = new UserBindDialog();
            fragment.setArguments(arguments);
            fragment.setBuilder(this);
            return fragment;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setBindListener(BindListener bindListener) {
            this.bindListener = bindListener;
            return this;
        }

        public Builder setBackListener(View.OnClickListener listener) {
            this.backListener = listener;
            return this;
        }

        /**
         * show a dialog
         */
        public UserBindDialog show(Context context, FragmentManager fm) {
            // Logs and returns null when fm is null, so callers must check the result.
            if (fm != null) {
                UserBindDialog fragment = create(context);
                Logger.debug("UserBindNormalDialog", "show PlatformLoginDialog.");
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, "UserBindNormalDialog");
                ft.show(fragment);
                // commitAllowingStateLoss lets show succeed after the host has saved its state;
                // the fragment is added under the tag "UserBindNormalDialog".
                ft.commitAllowingStateLoss();
                return fragment;
            } else {
                Logger.error("UserBindNormalDialog", "show error : fragment manager is null.");
                return null;
            }
        }
    }
}
