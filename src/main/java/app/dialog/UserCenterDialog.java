/*
 * Builds a non-cancelable menu dialog whose entries depend on how the current session logged in,
 * and reports each choice to listeners held by its builder. UserCenterDialogBuilder gathers the
 * listeners, and its show() creates the fragment and hands it the builder. onCreateView reads the
 * login type and session account from SessionManager when the view is inflated. Each visible entry
 * dismisses the dialog and then calls its listener; entries that do not apply to the login type
 * are hidden instead of wired.
 */
package app.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listener.BindListener;
import config.Constants;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;
import fentezo.core.SessionManager;

public class UserCenterDialog extends BaseDialog {

    /**
     * Set through setBuilder before the fragment is added; every click and key handler
     * dereferences it.
     */
    private UserCenterDialogBuilder builder;

    public static class UserCenterDialogBuilder {

        /**
         * These four listeners are public, while the key, close and callback fields can be set
         * only through their setters.
         */
        public View.OnClickListener accountInfoListener;
        public View.OnClickListener changePwdListener;
        public View.OnClickListener bindListener;
        public View.OnClickListener secureListener;
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener closeListener;
        private BindListener callback;

        private final Bundle arguments = new Bundle();

        private UserCenterDialog createDialog(Context context) {
            final UserCenterDialog dialog = new UserCenterDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public UserCenterDialogBuilder setKeyListener(DialogInterface.OnKeyListener l)
        {
            keyListener = l;
            return this;
        }

        public UserCenterDialogBuilder setCloseListener(View.OnClickListener l)
        {
            closeListener = l;
            return this;
        }

        public UserCenterDialogBuilder setCallback(BindListener l) {
            callback = l;
            return this;
        }

        public UserCenterDialogBuilder setSecureListener(View.OnClickListener l)
        {
            secureListener = l;
            return this;
        }

        public UserCenterDialogBuilder setChangePwdListener(View.OnClickListener l)
        {
            changePwdListener = l;
            return this;
        }

        public UserCenterDialogBuilder setAccountInfoListener(View.OnClickListener l)
        {
            accountInfoListener = l;
            return this;
        }

        public UserCenterDialogBuilder setBindListener(View.OnClickListener l)
        {
            bindListener = l;
            return this;
        }

        /**
         * Returns null when fm is null. Otherwise it adds the fragment under the tag
         * "UserCenterDialog" and commits even if the host's state is already saved.
         */
        public UserCenterDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                Logger.error("UserCenterDialog","show error : fragment manager is null.");
                return null;
            }
            UserCenterDialog dialog;
            dialog = createDialog(context);
            Logger.debug("UserCenterDialog","show PlatformLoginDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "UserCenterDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }

    private void setBuilder(UserCenterDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_user_function"), container, false);

        // The login type is read once here, so a session change while the dialog is open does not
        // change which entries are shown.
        int loginType = SessionManager.getInstance().session.getUserRegisterType();
        View btn = view.findViewById(InflaterUtils.getResId(context, "id", "account_info"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.accountInfoListener != null)
                    builder.accountInfoListener.onClick(v);
            }
        });

        btn = view.findViewById(InflaterUtils.getResId(context, "id", "account_change_pwd"));
        // Only account logins get a working change-password entry; for any other login type it is
        // hidden. The check inside the handler runs on every click, so it reads the session
        // account as it is at click time, not as it was when the view was built.
        if (loginType == Constants.LOGIN_TYPE_ACCOUNT) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // changing the password needs a bound mail
                    if (StringUtils.isNullOrEmptyOrNullString(SessionManager.getInstance().getSessionEmail()))
                    {
                        String noSetMail = InflaterUtils.getLocalizedString(context,"NO_BIND_MAIL");
                        ToastUtils.showToast(context,noSetMail);
                        return;
                    }

                    dismissAllowingStateLoss();
                    if (builder.changePwdListener != null)
                        builder.changePwdListener.onClick(v);
                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }


        View txt = view.findViewById(InflaterUtils.getResId(context, "id", "text_bind_tips"));
        btn = view.findViewById(InflaterUtils.getResId(context, "id", "account_bind"));
        // Binding is offered only for LOGIN_TYPE_HC; for other types both the tip text and the
        // button are hidden.
        if (loginType == Constants.LOGIN_TYPE_HC) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (builder.bindListener != null)
                        builder.bindListener.onClick(v);
                }
            });
        } else {
            txt.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        }
        // Unlike the check in the change-password handler, this value is read once and decides
        // visibility when the view is built.
        String account = SessionManager.getInstance().getSessionEmail();

        btn = view.findViewById(InflaterUtils.getResId(context, "id", "account_sec"));
        // The security entry appears only for an account login whose session account is null or
        // empty as judged by isNullOrEmptyOrNullString. Once an account is set, the entry is
        // hidden the next time the dialog is built.
        if (loginType == Constants.LOGIN_TYPE_ACCOUNT && StringUtils.isNullOrEmptyOrNullString(account)) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (builder.secureListener != null)
                        builder.secureListener.onClick(v);
                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }


        btn = view.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.closeListener != null)
                    builder.closeListener.onClick(v);
            }
        });

        setCancelable(false);
        Dialog dialog = getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On back key-up the dialog is dismissed first. The builder's key listener, if
                // set, then decides the return value; without one the event is consumed. Other
                // keys and the down half return false.
                if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) //按键按下并抬起
                {
                    dismissAllowingStateLoss();
                    if (builder.keyListener != null)
                        return builder.keyListener.onKey(dialog,keyCode,event);
                    return true;
                }
                return  false;
            }
        });

        return view;
    }
}
