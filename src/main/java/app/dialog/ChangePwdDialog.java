/*
 * Builds and runs a dialog fragment for setting a new password, with two modes chosen by
 * Builder.setMode. In mode 1 the account and mail come from the current SessionManager session;
 * otherwise the user types an account and mail address. Callers set listeners and a BindListener
 * callback on Builder, then call show, which creates the dialog and hands it the builder as its
 * config. onCreateView wires the inputs: text watchers show live password hints, the send-code
 * button starts a resend countdown and calls onSendMailCode, and the submit button rechecks every
 * field before calling onForgetPwd. The countdown state lives in fields, so onPause can stop the
 * timer and onResume can carry on from where it stopped.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import app.listener.BindListener;
import app.sdk.SdkConstants;
import config.Constants;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;
import fentezo.core.SessionManager;

public class ChangePwdDialog extends BaseDialog {

    /**
     * Builder that created this dialog; every handler reads mode and listeners from it, so it must
     * be attached by Builder.createDialog before onCreateView runs.
     */
    private Builder config;

    /**
     * Kept as a field so the countdown timer and resetSendButton can change its label and enabled
     * state after onCreateView returns.
     */
    private Button sendCodeButton;

    EditText passwordEdit;
    EditText confirmPwdEdit;
    EditText mailCodeEdit;

    /**
     * Set by the password watcher. pwdValid is true only after the password passes the character
     * and length checks and the confirmation is empty or equal; pwdMatched is true whenever the
     * confirmation is empty or equal.
     */
    boolean pwdValid = false;
    boolean pwdMatched = false;

    TextView pwdTipText;
    TextView confirmTipText;

    /**
     * Last hint message set for each field; an empty string means the matching check passed.
     */
    String pwdTip = "";
    String confirmTip = "";

    /**
     * Seconds still left before the send-code button is enabled again, lowered by 0.5 per tick.
     * cancelCountdown leaves it untouched, so a countdown stopped in onPause continues from the
     * same value in onResume.
     */
    private float countdownSeconds = 0.0f;

    /**
     * Null until startCountdown runs and again after cancelCountdown; a countdown that ends by
     * itself leaves the finished timer here to be restarted later.
     */
    private CountDownTimer countdownTimer = null;

    /**
     * Collects the listeners and the mode for one dialog; every setter except setMode returns the
     * builder so calls can be chained.
     */
    public static class Builder {

        private DialogInterface.OnKeyListener keyListener;
        private DialogInterface.OnKeyListener cancelKeyListener;

        private View.OnClickListener closeListener;

        private View.OnClickListener goBackListener;
        private View.OnClickListener secondaryBackListener;

        private BindListener callback;

        /**
         * 1 selects the session-based layout and listeners; any other value, including the default
         * 0, selects the typed-account path.
         */
        private int mode;

        // 创建dialog的bundle
        private final Bundle args = new Bundle();

        /**
         * The dialog keeps a reference to this builder rather than a copy, so fields changed on
         * the builder after show still affect what the dialog's handlers see.
         */
        private ChangePwdDialog createDialog(Context context) {
            ChangePwdDialog dialog = new ChangePwdDialog();
            dialog.setArguments(args);
            dialog.attachConfig(this);
            return dialog;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        /**
         * Back-key listener used outside mode 1; mode 1 uses the one from setKeyListener instead.
         */
        public Builder setCancelKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.cancelKeyListener = keyListener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setCallback(BindListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Called by the go-back button in mode 1; setSecondaryBackListener supplies the one used
         * in every other mode.
         */
        public Builder setGoBackListener(View.OnClickListener goBackListener) {
            this.goBackListener = goBackListener;
            return this;
        }

        public Builder setSecondaryBackListener(View.OnClickListener secondaryBackListener) {
            this.secondaryBackListener = secondaryBackListener;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing, so it cannot sit in a call chain. It must
         * be set before the dialog's view is created, because onCreateView and applyWindowSize
         * read it.
         */
        public void setMode(int v) {
            this.mode = v;
        }

        /**
         * Returns null and logs an error when no fragment manager is given. Otherwise the dialog
         * is added under the tag "UserChangePwd" and committed with commitAllowingStateLoss, so
         * showing does not throw even if the host has already saved its state, though the add is
         * then lost if that state is restored.
         */
        public ChangePwdDialog show(Context context, FragmentManager manager) {
            if (manager == null) {
                Logger.error("UserChangePwd", "show error : fragment manager is null.");
                return null;
            }
            ChangePwdDialog dialog = this.createDialog(context);
            Logger.debug("UserChangePwd", "show PlatformLoginDialog.");

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "UserChangePwd");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();

            return dialog;
        }
    }

    /**
     * The width follows the screen, while the height comes from a dimension resource picked by
     * mode: change_pwd_dlg_height2 for mode 1, change_pwd_dlg_height otherwise. The resource id is
     * looked up with this dialog's context but read from SdkManager's context resources.
     */
    @Override
    protected void applyWindowSize() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int windowWidth = size.x;
        int windowHeight = size.y;
        // Landscape or square screens base the width on the screen height; for example a 1920 by
        // 1080 screen gives (int)(1080 * 0.87962963) = 950 pixels. Portrait screens use
        // SdkConstants.WIDTH_RATIO of the screen width instead.
        if (windowWidth >= windowHeight) {
            int dlgSes;
            if(config.mode == 1) {
                dlgSes = InflaterUtils.getResId(context, "dimen", "change_pwd_dlg_height2");
            } else {
                dlgSes = InflaterUtils.getResId(context, "dimen", "change_pwd_dlg_height");
            }

            window.getAttributes().width = (int) (windowHeight * 0.87962963);
            Resources resources = context.getResources();
            window.getAttributes().height = resources.getDimensionPixelSize(dlgSes);
        } else {
            int dlgSes;
            if(config.mode == 1) {
                dlgSes = InflaterUtils.getResId(context, "dimen", "change_pwd_dlg_height2");
            } else {
                dlgSes = InflaterUtils.getResId(context, "dimen", "change_pwd_dlg_height");
            }
            window.getAttributes().width = (int) (windowWidth * SdkConstants.WIDTH_RATIO);
            Resources resources = context.getResources();
            window.getAttributes().height = resources.getDimensionPixelSize(dlgSes);
        }
        Logger.warn("UserChangePwd", "window size:(" + windowWidth + "," + windowHeight + ")");
        Logger.warn("UserChangePwd", "dialog size:(" + window.getAttributes().width + "," + window.getAttributes().height + ")");
        // 设置显示位置
        window.setGravity(Gravity.CENTER);
    }

    private void attachConfig(Builder config) {
        this.config = config;
    }

    /**
     * Restarts the timer only when a countdown was cut short, so onResume does nothing when no
     * countdown was running.
     */
    public void resumeCountdown() {
        if(this.countdownSeconds > 0) {
            startCountdown();
        }
    }
    
    /**
     * Inflates the layout, fills the title and shows the inputs for the current mode, then
     * attaches all click, focus, text and key handlers; the returned view is the dialog content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_user_change_pwd"), container, false);

        final TextView forget_pwd_title = (TextView) root.findViewById(InflaterUtils.getResId(context, "id", "DLG_TITLE"));
        // In mode 1 the mail line shows the session account passed through StringUtils.maskEmail,
        // since the user types no account there.
        if(config.mode == 1) {
            forget_pwd_title.setText(InflaterUtils.getLocalizedString(context, "TITLE_USER_CHANAGE_PWD"));
            TextView title_tip = root.findViewById(InflaterUtils.getResId(context, "id", "text_show_mail"));
            title_tip.setText(StringUtils.maskEmail(SessionManager.getInstance().getSessionEmail()));
        } else {
            forget_pwd_title.setText(InflaterUtils.getLocalizedString(context, "TITLE_USER_FORGET_PWD"));
        }

        final RelativeLayout mail_frame = root.findViewById(InflaterUtils.getResId(context, "id", "mail_edit_frame"));
        final RelativeLayout account_frame = root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));

        final LinearLayout hasmail_frame = root.findViewById(InflaterUtils.getResId(context, "id", "has_mail_frame"));

        final EditText edt_email = root.findViewById(InflaterUtils.getResId(context, "id", "edt_email"));
        edt_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                setMailFrameFocused(root, focused);
            }
        });

        final EditText accountEdit = root.findViewById(InflaterUtils.getResId(context, "id", "edt_account"));
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                setAccountFrameFocused(root, focused);
            }
        });

        // Mode 1 hides the typed account and mail rows and shows the fixed mail row; other modes
        // do the opposite. The hidden EditTexts still exist and keep their listeners, but their
        // text is read only outside mode 1.
        if(config.mode == 1) {
            mail_frame.setVisibility(View.GONE);
            account_frame.setVisibility(View.GONE);
            hasmail_frame.setVisibility(View.VISIBLE);
        } else {
            mail_frame.setVisibility(View.VISIBLE);
            hasmail_frame.setVisibility(View.GONE);
            account_frame.setVisibility(View.VISIBLE);
        }

        // Dismisses and stops the countdown first, then hands the click to the listener for the
        // current mode; with no listener set the dialog simply closes.
        root.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                cancelCountdown();
                if(config.mode == 1) {
                    if (config.goBackListener != null) {
                        config.goBackListener.onClick(view);
                    }
                } else {
                    if (config.secondaryBackListener != null) {
                        config.secondaryBackListener.onClick(view);
                    }
                }
            }
        });

        // 关闭按钮
        root.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button ignores mode and calls closeListener, if any, after the dialog
                // is dismissed and the countdown cancelled.
                dismissAllowingStateLoss();
                cancelCountdown();
                if (config.closeListener != null) {
                    config.closeListener.onClick(view);
                }
            }
        });

        final RelativeLayout pwdFrame =  root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_pwd_frame"));
        final ImageView pwdIcon = root.findViewById(InflaterUtils.getResId(context, "id", "login_pwd_icon"));

        // Hint labels are stored in fields so the password and confirmation watchers, which run
        // later, can both show or hide them.
        pwdTipText = root.findViewById(InflaterUtils.getResId(context, "id", "edt_register_pwd_tips"));
        confirmTipText = root.findViewById(InflaterUtils.getResId(context, "id", "edt_register_pwd_tips2"));

        passwordEdit = (EditText) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_password"));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every check is rerun on each edit, with both fields trimmed first so leading and
                // trailing spaces are ignored. pwdValid is cleared up front and set again only at
                // the end of the fully passing branch.
                String password = passwordEdit.getText().toString().trim();
                String passwordRepeat = confirmPwdEdit.getText().toString().trim();

                pwdValid = false;

                // The pattern needs at least one letter or digit, so an empty password also lands
                // here; its hint text is still set but kept hidden. For example "abc_12" shows the
                // reg_pwd_regex hint because of the underscore.
                if(!Pattern.matches("[A-Za-z0-9]+", password)) {
                    if(password.length() != 0) {
                        pwdTipText.setVisibility(View.VISIBLE);
                    } else {
                        pwdTipText.setVisibility(View.GONE);
                    }
                    pwdTip = InflaterUtils.getLocalizedString(context, "reg_pwd_regex");
                    pwdTipText.setText(pwdTip);
                } else {
                    pwdTip = "";
                    pwdTipText.setVisibility(View.GONE);

                    // Lengths from 6 to 18 inclusive are accepted after trimming: "abc12" has 5
                    // characters and shows the reg_pwd_wrong_length hint, while "abc123" goes on
                    // to the match check.
                    if (password.length() < 6 || password.length() > 18) {
                        if(password.length() != 0) {
                            pwdTipText.setVisibility(View.VISIBLE);
                        } else {
                            pwdTipText.setVisibility(View.GONE);
                        }
                        pwdTip = InflaterUtils.getLocalizedString(context, "reg_pwd_wrong_length");
                        pwdTipText.setText(pwdTip);
                    } else {
                        pwdTip = "";
                        pwdTipText.setVisibility(View.GONE);

                        // A mismatch is reported only once the confirmation has text, so a good
                        // password with an empty confirmation counts as valid and matched.
                        if(!passwordRepeat.isEmpty() && !password.equals(passwordRepeat)) {
                            confirmTipText.setVisibility(View.VISIBLE);
                            confirmTip = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                            confirmTipText.setText(confirmTip);

                            pwdMatched = false;
                        } else {
                            pwdMatched = true;

                            confirmTipText.setVisibility(View.GONE);

                            pwdValid = true;
                            pwdTipText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                setPwdFrameFocused(focused, pwdFrame, pwdIcon);
            }
        });

        final RelativeLayout pwdFrame2 =  root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_pwd_frame2"));
        final ImageView pwdIcon2 = root.findViewById(InflaterUtils.getResId(context, "id", "login_pwd_icon2"));

        confirmPwdEdit = (EditText) root.findViewById(InflaterUtils.getResId(context, "id", "edt_mc_platform_register_password2"));
        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = passwordEdit.getText().toString().trim();
                String passwordRepeat = confirmPwdEdit.getText().toString().trim();

                // An empty confirmation clears the hint and sets pwdMatched true, the same rule
                // the password watcher uses; the character and length rules are not rechecked
                // here.
                if(!passwordRepeat.isEmpty() && !password.equals(passwordRepeat)) {
                    confirmTipText.setVisibility(View.VISIBLE);
                    confirmTip = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                    confirmTipText.setText(confirmTip);

                    pwdMatched = false;
                } else {
                    pwdMatched = true;

                    confirmTipText.setVisibility(View.GONE);
                }
            }
        });
        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                setPwdFrameFocused(focused, pwdFrame2, pwdIcon2);
            }
        });

        // 验证码
        final RelativeLayout mailCheckCodeFrame =  root.findViewById(InflaterUtils.getResId(context, "id", "mail_check_code_frame"));
        mailCodeEdit =  root.findViewById(InflaterUtils.getResId(context, "id", "edit_mail_check_code"));
        final ImageView mailCheckCodeIcon =  root.findViewById(InflaterUtils.getResId(context, "id", "mail_check_code_icon"));

        mailCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                setCodeFrameFocused(focused, mailCheckCodeFrame, mailCheckCodeIcon);
            }
        });

        // 发送验证码
        sendCodeButton = (Button) root.findViewById(InflaterUtils.getResId(context, "id", "btn_send_checkcode"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.hideKeyboard(context, view);
                // In mode 1 the values come from the session and need no input. Otherwise both the
                // typed account and the mail must pass StringUtils.isNullOrEmptyOrNullString, or a
                // toast is shown and nothing is sent. The first onSendMailCode argument is the
                // session's register type in mode 1 and Constants.ACCOUNT otherwise.
                String username = "";
                String email = "";
                int registerType = 0;
                if(config.mode == 1) {
                    username = SessionManager.getInstance().getSessionAccount();
                    email = SessionManager.getInstance().getSessionEmail();
                    registerType = SessionManager.getInstance().session.getUserRegisterType();
                } else {
                    username = accountEdit.getText().toString().trim();
                    email = edt_email.getText().toString().trim();
                    registerType = Constants.ACCOUNT;
                    if(StringUtils.isNullOrEmptyOrNullString(username)) {
                        String tipStr = InflaterUtils.getLocalizedString(context, "PLS_INPUT_ACCOUNT");
                        ToastUtils.showToast(context, tipStr);
                        return;
                    }

                    if(StringUtils.isNullOrEmptyOrNullString(email)) {
                        String tipStr = InflaterUtils.getLocalizedString(context, "PLS_INPUT_MAIL");
                        ToastUtils.showToast(context, tipStr);
                        return;
                    }
                }

                // The button is disabled and the countdown started before the callback is called,
                // and this happens even when no callback is set. Starting from 10, the first tick
                // shows "(9)"; resetSendButton is the way to re-enable the button early.
                countdownSeconds = 10.0f;
                sendCodeButton.setEnabled(false);
                startCountdown();

                if (config.callback != null) {
                    String openid = SessionManager.getInstance().getSessionUserId();
                    config.callback.onSendMailCode(registerType, openid, username, email, 1);
                }
            }
        });

        // 注册
        root.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.hideKeyboard(context, view);
                // Repeats the checks in a fixed order and stops at the first failure with a toast:
                // account and mail (typed modes only), characters, length, equality, then a
                // non-empty code. It does not read pwdValid or pwdMatched, so the result does not
                // depend on which watcher ran last.
                String password = passwordEdit.getText().toString().trim();
                String passwordRepeat = confirmPwdEdit.getText().toString().trim();
                String code = mailCodeEdit.getText().toString().trim();
                // The first onForgetPwd argument is Constants.ACCOUNT in both modes, and openid stays
                // empty outside mode 1.
                int registerType = Constants.ACCOUNT;
                String username = "";
                String email = "";
                String openid = "";
                if(config.mode == 1) {
                    email = SessionManager.getInstance().getSessionEmail();
                    username = SessionManager.getInstance().getSessionAccount();
                    openid = SessionManager.getInstance().getSessionUserId();
                } else {
                    username = accountEdit.getText().toString().trim();
                    if(StringUtils.isNullOrEmptyOrNullString(username)) {
                        pwdTip = getStringResource("LOGIN_HINT");
                        ToastUtils.showToast(context, pwdTip);
                        return;
                    }
                    email = edt_email.getText().toString().trim();
                    if(StringUtils.isNullOrEmptyOrNullString(email)) {
                        pwdTip = getStringResource("PLS_INPUT_MAIL");
                        ToastUtils.showToast(context, pwdTip);
                        return;
                    }
                }

                if(!Pattern.matches("[A-Za-z0-9]+", password)) {
                    pwdTip = InflaterUtils.getLocalizedString(context, "reg_pwd_regex");
                    ToastUtils.showToast(context, pwdTip);
                    return;
                }

                if(password.length() < 6 || password.length() > 18) {
                    pwdTip = InflaterUtils.getLocalizedString(context, "reg_pwd_wrong_length");
                    ToastUtils.showToast(context, pwdTip);
                    return;
                }


                // Unlike the watchers, an empty confirmation fails here: "abc123" paired with
                // either "" or "abc124" shows reg_pwd_check_no_same.
                if(!password.equals(passwordRepeat)) {
                    confirmTip = InflaterUtils.getLocalizedString(context, "reg_pwd_check_no_same");
                    ToastUtils.showToast(context, confirmTip);
                    return;
                }

                if(code.isEmpty()) {
                    confirmTip = InflaterUtils.getLocalizedString(context, "PLS_INPUT_CHECKCODE");
                    ToastUtils.showToast(context, confirmTip);
                    return;
                }

                // This handler never dismisses the dialog; it stays open after onForgetPwd is called,
                // and nothing happens when no callback is set.
                if (config.callback != null) {
                    config.callback.onForgetPwd(registerType, username, openid, email, code, password);
                }
            }
        });

        // With cancelable off, the back key and outside touches no longer cancel the dialog on
        // their own, so the key listener below is the only path by which back closes it.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the back key's release, so one press is handled once. It dismisses
                // first, then lets the mode's listener decide the return value, and returns true
                // when none is set so the key is consumed. The countdown is stopped afterwards by
                // onDestroyView.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if(config.mode == 1) {
                        if (config.keyListener != null) {
                            return config.keyListener.onKey(dialog, keyCode, event);
                        }
                    } else {
                        if (config.cancelKeyListener != null) {
                            return config.cancelKeyListener.onKey(dialog, keyCode, event);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer before the view and its button go away, so no later tick touches a
        // detached button.
        cancelCountdown();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pausing cancels the timer but keeps countdownSeconds, and onResume restarts from that
        // value; the button stays disabled in between.
        cancelCountdown();
        super.onPause();
    }

    @Override
    public void onResume() {
        resumeCountdown();
        super.onResume();
    }

    /**
     * Mirrors focus into the frame's pressed state and sets the icon to hcicon_lock_off on every
     * focus change.
     */
    private void setPwdFrameFocused(boolean focused, RelativeLayout frame, ImageView icon) {
        frame.setPressed(focused);
        if(focused) {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
        } else {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "hcicon_lock_off"));
        }
    }

    /**
     * Looks the frame and icon up by id on each focus change, rather than taking them as arguments
     * as setPwdFrameFocused does.
     */
    private void setAccountFrameFocused(View root, boolean focused) {
        RelativeLayout frame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "login_edit_acc_frame"));
        ImageView icon = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "login_icon"));
        frame.setPressed(focused);
        if(focused) {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
        } else {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "hcicon_user_off"));
        }
    }

    private void setCodeFrameFocused(boolean focused, RelativeLayout frame, ImageView icon) {
        frame.setPressed(focused);
        if(focused) {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "icon_warn_off") );
        } else {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "icon_warn_off"));
        }
    }

    private void setMailFrameFocused(View root, boolean focused) {
        RelativeLayout frame = (RelativeLayout) root.findViewById(InflaterUtils.getResId(context, "id", "mail_edit_frame"));
        ImageView icon = (ImageView) root.findViewById(InflaterUtils.getResId(context, "id", "mail_edit_icon"));
        frame.setPressed(focused);
        if(focused) {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "icon_mail_off"));
        } else {
            icon.setImageResource( InflaterUtils.getResId(context, "drawable", "icon_mail_off"));
        }
    }

    /**
     * Nulls the field so the next startCountdown builds a new timer; countdownSeconds is left as
     * it is, which is what lets resumeCountdown continue.
     */
    public void cancelCountdown() {
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Builds a timer only when none is held. The timer always runs ten seconds in half-second
     * ticks, while countdownSeconds decides when the button comes back.
     */
    public void startCountdown() {
        if(countdownTimer == null) {
            // 总时长10秒，每0.5秒执行一次onTick()
            countdownTimer = new CountDownTimer(10000L, 500L)
            {
                public void onTick(long millisUntilFinished)  //用于显示时间
                {
                    // Counts with its own field rather than millisUntilFinished, so the remaining
                    // time survives a pause. After a resume with 4 seconds left, the eighth tick
                    // reaches 0 and shows "(0)"; the ninth drops below zero, which clamps to 0,
                    // cancels the timer and calls onFinish at once.
                    countdownSeconds -= 0.5;
                    if(countdownSeconds < 0) {
                        countdownSeconds = 0;
                        countdownTimer.cancel();
                        countdownTimer.onFinish();
                    } else {
                        if(sendCodeButton != null) {
                            // The value is floored and then printed with %.0f, so 9.5 and 9.0 both
                            // show "(9)".
                            sendCodeButton.setText(String.format("(%.0f)", Math.floor(countdownSeconds)));
                        }
                    }
                }

                // Restores the SEND_CODE label and re-enables the button, whether the timer ran
                // out by itself or onTick ended it early.
                public void onFinish() {
                    if(sendCodeButton != null) {
                        sendCodeButton.setEnabled(true);//重新获得点击
                        sendCodeButton.setText(getStringResource("SEND_CODE"));
                    }
                }
            };
        }
        countdownTimer.start();
    }

    /**
     * Ends a countdown at once; clearing countdownSeconds stops onResume from restarting it. It
     * touches sendCodeButton directly, so it needs the view to have been created.
     */
    public void resetSendButton() {
        cancelCountdown();
        countdownSeconds = 0;
        sendCodeButton.setEnabled(true);//重新获得点击
        sendCodeButton.setText(getStringResource("SEND_CODE"));
    }
}
