/*
 * Shows a non-cancelable dialog fragment with two recovery actions, a customer service text panel
 * and close/back controls, and reports every outcome to listeners held on its builder.
 * FindPasswordDialogBuilder collects the listeners, and its show() creates the fragment and passes
 * itself in through setBuilder. The click handlers built in onCreateView read those listeners from
 * the builder when they fire. The back key and the go-back view share the showingAlert flag: while
 * the tips panel is up they only swap back to the main layout, and otherwise they dismiss the
 * dialog and notify the back listener.
 */
package app.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import app.sdk.SdkConstants;
import app.util.InflaterUtils;
import app.util.Logger;
import googlepay.FentezoApiFactory;
import googlepay.FentezoSettings;

public class FindPasswordDialog extends BaseDialog {

    // true while the customer service tips replace the main layout
    private boolean showingAlert = false;

    public static class FindPasswordDialogBuilder {

        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener closeListener;
        private View.OnClickListener findPwdListener;
        private View.OnClickListener findAccountListener;
        private View.OnClickListener backListener;

        private Bundle arguments = new Bundle();

        /**
         * The listeners reach the fragment only through the builder reference; the arguments
         * Bundle is attached just as the builder created it.
         */
        private FindPasswordDialog createDialog(Context context) {
            final FindPasswordDialog dialog = new FindPasswordDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public FindPasswordDialogBuilder setKeyListener(DialogInterface.OnKeyListener l)
        {
            keyListener = l;
            return this;
        }

        public FindPasswordDialogBuilder setCloseListener(View.OnClickListener l)
        {
            closeListener = l;
            return this;
        }

        public FindPasswordDialogBuilder setFindAccountListener(View.OnClickListener l)
        {
            findAccountListener = l;
            return this;
        }

        public FindPasswordDialogBuilder setFindPwdListener(View.OnClickListener l)
        {
            findPwdListener = l;
            return this;
        }

        public FindPasswordDialogBuilder setBackListener(View.OnClickListener l)
        {
            backListener = l;
            return this;
        }

        /**
         * Returns null and shows nothing when fm is null. Otherwise it adds the new fragment under
         * the tag "UserFindPwdDialog" and commits with commitAllowingStateLoss, so the call does
         * not throw if the host has already saved its state.
         */
        public FindPasswordDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                Logger.error("UserFindPwdDialog","show error : fragment manager is null.");
                return null;
            }
            FindPasswordDialog dialog;
            dialog = createDialog(context);
            Logger.debug("UserFindPwdDialog","show PlatformLoginDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "UserFindPwdDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }

    private FindPasswordDialogBuilder builder;
    private void setBuilder(FindPasswordDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Bases the width on the shorter screen side and takes the height from the base_dlg_height
     * dimension, then centers the window. In landscape, for example 1920×1080, the width is
     * (int)(1080 × 0.87962963) = 950. In portrait it is the screen width times
     * SdkConstants.WIDTH_RATIO. The height is read through the current activity's resources and is
     * the same in both orientations.
     */
    @Override
    protected void applyWindowSize() {
        Window window = getDialog().getWindow();

        WindowManager wm = window.getWindowManager();

        Point ScreenSize = new Point();
        Display dis = wm.getDefaultDisplay();
        dis.getSize(ScreenSize);

        int Width = ScreenSize.x;
        int Height = ScreenSize.y;

        if (Width >= Height) {
            window.getAttributes().width = (int) (Height * 0.87962963);
            window.getAttributes().height = FentezoApiFactory.getInstance().getCurrentActivity().getResources().getDimensionPixelSize(InflaterUtils.getResId(context, "dimen", "base_dlg_height"));
        }else
        {
            window.getAttributes().width = (int) (Width * SdkConstants.WIDTH_RATIO);
            window.getAttributes().height = FentezoApiFactory.getInstance().getCurrentActivity().getResources().getDimensionPixelSize(InflaterUtils.getResId(context, "dimen", "base_dlg_height"));
        }


        Logger.warn("UserFindPwdDialog","window size:(" + Width + "," + Height + ")");
        Logger.warn("UserFindPwdDialog","dialog size:(" + window.getAttributes().width + "," + window.getAttributes().height + ")");
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_find_pwd"), container, false);
        final RelativeLayout textLayout = (RelativeLayout) view.findViewById(getResourceId("dlg_text"));
        final LinearLayout mainLayout = (LinearLayout) view.findViewById(getResourceId("dlg_main"));
        Button btn = (Button) view.findViewById(getResourceId("btn_find_pwd"));

        // With cancelable off, the framework does not close the dialog by itself, so it closes
        // only through the handlers set up here and the builder's listeners are not bypassed.
        setCancelable(false);
        Dialog dialog = getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up half of a back press is handled, so one press runs the action
                // once. Returning true consumes it; every other key, and the down half, returns
                // false and goes on to the dialog's default handling.
                if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) //按键按下并抬起
                {
                    // A back press while the tips panel is showing only restores the main layout;
                    // only a back press from the main layout dismisses the dialog. The back
                    // listener then receives null as its view, because no view was clicked.
                    if (showingAlert)
                    {
                        mainLayout.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.GONE);
                        showingAlert = false;
                    }
                    else
                    {
                        dismissAllowingStateLoss();
                        if (builder.backListener != null)
                            builder.backListener.onClick(null);
                    }

                    return true;
                }
                return  false;
            }
        });

        // Both recovery buttons dismiss the dialog before calling their listener, so the dialog is
        // already being removed when the listener runs. A null listener just closes the dialog.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.findPwdListener != null)
                    builder.findPwdListener.onClick(v);
            }
        });

        btn = (Button) view.findViewById(getResourceId("btn_find_account"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.findAccountListener != null)
                    builder.findAccountListener.onClick(v);
            }
        });

        TextView textView = (TextView) view.findViewById(getResourceId("tips"));
        // The tips text is filled once, when the view is built, from FentezoSettings using
        // TransparencyActivity.instance rather than this dialog's context.
        textView.setText(FentezoSettings.getInstance().getKefuText(TransparencyActivity.instance));
        btn = (Button) view.findViewById(getResourceId("btn_show_alert"));
        // Swaps the panels without dismissing the dialog; showingAlert records the swap so that
        // the back key and the go-back view undo it first.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.VISIBLE);
                showingAlert = true;
            }
        });

        View clickView = view.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close"));
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.closeListener != null)
                    builder.closeListener.onClick(v);
            }
        });

        // Follows the same logic as the back key, except that the clicked view, not null, is
        // passed to the back listener.
        clickView = view.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_goback"));
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingAlert)
                {
                    mainLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                    showingAlert = false;
                } else {
                    dismissAllowingStateLoss();
                    if (builder.backListener != null)
                        builder.backListener.onClick(v);
                }
            }
        });

        return view;
    }

}
