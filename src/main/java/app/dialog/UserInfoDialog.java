/*
 * Shows a non-cancelable dialog that lists the current session's account details in a ListView and
 * offers back, close and logout actions through listeners held by its builder. onCreateView reads
 * the login type, account, token, user id and account id from SessionManager and turns them into
 * InfoItem rows. It hands the list to InfoAdapter, whose getView uses each row's style to choose
 * the text value or one of three image layouts, and uses its color code to choose a text color.
 * The builder's show() creates the fragment and passes itself in through setBuilder, and the
 * handlers read its listeners when they fire.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import java.util.ArrayList;

import app.listener.BindListener;
import config.Constants;
import app.sdk.SdkConstants;
import app.util.InflaterUtils;
import app.util.Logger;
import app.util.StringUtils;
import googlepay.FentezoApiFactory;
import fentezo.core.SessionManager;

public class UserInfoDialog extends BaseDialog {

    /**
     * One list row: a label, a value string, a style that getView compares with IMAGE_FB, IMAGE_GP
     * and LOGIN_TYPE_ACCOUNT to choose what to display, and a color code of 0, 1 or 2. The
     * two-argument constructor sets style and color to 0, so such a row shows its text in the
     * normal color unless one of those constants is 0.
     */
    class InfoItem {
        public String label;
        public String value;
        public int    valueColor;
        public int    valueStyle;

        public InfoItem(String l, String v) {
            label = l;
            value = v;
            valueStyle = 0;
            valueColor = 0;
        }

        public InfoItem(String l, String v, int s, int c) {
            label = l;
            value = v;
            valueStyle = s;
            valueColor = c;
        }
    }

    /**
     * Adapts a raw ArrayList. getView casts each element to InfoItem, so the list must hold only
     * InfoItem objects, or the failure appears when the row is displayed.
     */
    public class InfoAdapter extends BaseAdapter {

        public class ViewHolder {
            public final TextView titleView;
            public final TextView valueView;
            public LinearLayout userImageLayout;
            public LinearLayout fbImageLayout;
            public LinearLayout gpImageLayout;
            private final View itemView;

            /**
             * Looks up the row's views once, by resource names resolved against
             * TransparencyActivity.instance, and stores the holder as the view's tag so that
             * getView can fetch it again when the row is recycled.
             */
            public ViewHolder(View v) {
                itemView = v;

                titleView = (TextView)v.findViewById(InflaterUtils.getResId(TransparencyActivity.instance, "id", "text_title"));
                valueView = (TextView)v.findViewById(InflaterUtils.getResId(TransparencyActivity.instance, "id", "text_value"));
                userImageLayout = (LinearLayout)v.findViewById(InflaterUtils.getResId(TransparencyActivity.instance, "id", "show_image_user"));
                fbImageLayout = (LinearLayout)v.findViewById(InflaterUtils.getResId(TransparencyActivity.instance, "id", "show_image_fb"));
                gpImageLayout = (LinearLayout)v.findViewById(InflaterUtils.getResId(TransparencyActivity.instance, "id", "show_image_gp"));

                v.setTag(this);
            }

            public View getRootView() {
                return itemView;
            }
        };

        private final LayoutInflater inflater;
        private final View           rootView;
        private final ArrayList      items;

        public InfoAdapter(Context context, View rootView, ArrayList l) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rootView = rootView;
            items = l;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A null view means a new row: it is inflated from hc_item_user_info without a parent, and
         * its holder is created. A recycled view gives back the holder stored in its tag. Every
         * branch below sets all four visibility states, so a recycled row never keeps the layout
         * of the row it showed before.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                int itemResId = InflaterUtils.getLayoutRes(TransparencyActivity.instance, "hc_item_user_info");
                View itemView = inflater.inflate(itemResId, null);
                holder = new ViewHolder(itemView);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            InfoItem item = (InfoItem)items.get(position);
            holder.titleView.setText(item.label);
            // The image styles hide the text value and leave its color unchanged, since the text
            // is not visible.
            if (item.valueStyle == Constants.IMAGE_FB) {
                holder.valueView.setVisibility(View.GONE);
                holder.userImageLayout.setVisibility(View.GONE);
                holder.fbImageLayout.setVisibility(View.VISIBLE);
                holder.gpImageLayout.setVisibility(View.GONE);
            }
            else if (item.valueStyle == Constants.IMAGE_GP) {
                holder.valueView.setVisibility(View.GONE);
                holder.userImageLayout.setVisibility(View.GONE);
                holder.fbImageLayout.setVisibility(View.GONE);
                holder.gpImageLayout.setVisibility(View.VISIBLE);
            }
            else {
                // For LOGIN_TYPE_ACCOUNT the user image replaces the text; otherwise item.value is
                // shown as text. The color below is applied in both cases. A color code other than
                // 0, 1 or 2 sets no color, so a recycled view keeps the color of the row it showed
                // before.
                if (item.valueStyle == Constants.LOGIN_TYPE_ACCOUNT) {
                    holder.userImageLayout.setVisibility(View.VISIBLE);
                    holder.valueView.setVisibility(View.GONE);
                } else {
                    holder.userImageLayout.setVisibility(View.GONE);
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.valueView.setText(item.value);
                }
                holder.fbImageLayout.setVisibility(View.GONE);
                holder.gpImageLayout.setVisibility(View.GONE);

                // 0: normal, 1: ok (green), 2: error (red)
                if (item.valueColor == 0)
                    holder.valueView.setTextColor(getResources().getColor(InflaterUtils.getResId(context,"color","hc_dialog_text_normal")));
                else if(item.valueColor == 1)
                    holder.valueView.setTextColor(getResources().getColor(InflaterUtils.getResId(context, "color", "hc_text_green")));
                else if (item.valueColor == 2)
                    holder.valueView.setTextColor(getResources().getColor(InflaterUtils.getResId(context, "color", "hc_text_red")));
            }

            // The holder's root is the row that was just inflated or recycled, so the returned
            // view is always the one whose children were updated above.
            return holder.getRootView();
        }
    }


    /**
     * Collects the back, close, logout and key listeners for one dialog. show() hands the builder
     * itself to the fragment, which reads these fields when its handlers fire.
     */
    public static class UserInfoDialogBuilder {

        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener closeListener;
        private View.OnClickListener backListener;
        private BindListener logoutCallback    = null;

        private final Bundle arguments = new Bundle();

        private UserInfoDialog createDialog(Context context) {
            final UserInfoDialog dialog = new UserInfoDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public UserInfoDialogBuilder setKeyListener(DialogInterface.OnKeyListener l)
        {
            keyListener = l;
            return this;
        }

        public UserInfoDialogBuilder setCloseListener(View.OnClickListener l)
        {
            closeListener = l;
            return this;
        }

        public UserInfoDialogBuilder setLogoutCallback(BindListener l) {
            logoutCallback = l;
            return this;
        }

        public UserInfoDialogBuilder setBackListener(View.OnClickListener l)
        {
            backListener = l;
            return this;
        }

        /**
         * Returns null when fm is null. Otherwise it adds the fragment under "UserCenterDialog",
         * the same tag that UserCenterDialog.show uses, so the two fragments share that tag in the
         * FragmentManager.
         */
        public UserInfoDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                Logger.error("UserCenterDialog","show error : fragment manager is null.");
                return null;
            }
            UserInfoDialog dialog;
            dialog = createDialog(context);
            Logger.debug("UserCenterDialog","show PlatformLoginDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "UserCenterDialog");
            ft.show(dialog);
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }

    private UserInfoDialogBuilder builder;
    private void setBuilder(UserInfoDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Both branches multiply the shorter screen side by SdkConstants.WIDTH_RATIO. For 1920×1080
     * landscape and 1080×1920 portrait the base is 1080 either way, so the dialog has the same
     * width in both orientations. The height comes from the user_info_dlg_height dimension.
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
            window.getAttributes().width = (int) (Height * SdkConstants.WIDTH_RATIO);
            window.getAttributes().height = FentezoApiFactory.getInstance().getCurrentActivity().getResources().getDimensionPixelSize(InflaterUtils.getResId(context, "dimen", "user_info_dlg_height"));
        }else
        {
            window.getAttributes().width = (int) (Width * SdkConstants.WIDTH_RATIO);
            window.getAttributes().height = FentezoApiFactory.getInstance().getCurrentActivity().getResources().getDimensionPixelSize(InflaterUtils.getResId(context, "dimen", "user_info_dlg_height"));
        }

        Logger.warn("UserCenterDialog","window size:(" + Width + "," + Height + ")");
        Logger.warn("UserCenterDialog","dialog size:(" + window.getAttributes().width + "," + window.getAttributes().height + ")");
        window.setGravity(Gravity.CENTER);
    }

    //根据登录类型来添加相应的显示文案
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(InflaterUtils.getResId(context, "layout", "dialog_fentezo_user_info"), container, false);
        ListView listView = (ListView)view.findViewById(InflaterUtils.getResId(context, "id", "listView"));
        ArrayList list = new ArrayList();

        int loginType = SessionManager.getInstance().session.getUserRegisterType();

        String mail = SessionManager.getInstance().getSessionEmail();
        // The first row depends on the login type. HC logins show the fixed HC_YK_USER string,
        // account logins show the session token as the account value, and any other type shows a
        // NICKNAME row with the session user id.
        if (loginType == Constants.LOGIN_TYPE_HC)
            list.add(new InfoItem(getStringResource("ACCOUNT"), getStringResource("HC_YK_USER")));
        else if (loginType == Constants.LOGIN_TYPE_ACCOUNT)
        {
            list.add(new InfoItem(getStringResource("ACCOUNT"),SessionManager.getInstance().getSessionAccount() ));
        }else
            list.add(new InfoItem(getStringResource("NICKNAME"), SessionManager.getInstance().getSessionNickname()));

        // The account id row is added for every login type.
        String uid = SessionManager.getInstance().session.getAccountId();
        list.add(new InfoItem(getStringResource("ACCOUNT_ID"), uid));

        // In the security row, HC logins get UNSAFE in red (color 2) and all other logins get SAFE
        // in green (color 1).
        if (loginType == Constants.LOGIN_TYPE_HC)
            list.add(new InfoItem(getStringResource("SECURE"), getStringResource("UNSAFE"), 0, 2));
        else
            list.add(new InfoItem(getStringResource("SECURE"), getStringResource("SAFE"), 0, 1));

        // The bind row passes loginType as its style. getView shows the FB image, the GP image or
        // the user image when loginType equals IMAGE_FB, IMAGE_GP or LOGIN_TYPE_ACCOUNT, and
        // otherwise shows the UNBIND text in red.
        list.add(new InfoItem(getStringResource("BIND_TYPE"), getStringResource("UNBIND"), loginType, 2));

        // Only account and HC logins get a security-type row. It shows the account masked by
        // maskEmail in green, or UNSET in red when isNullOrEmptyOrNullString holds. Account and HC
        // logins therefore get five rows; other login types end at the bind row with four.
        if (loginType == Constants.LOGIN_TYPE_ACCOUNT || loginType == Constants.LOGIN_TYPE_HC) {
            if (!StringUtils.isNullOrEmptyOrNullString(mail)) {
                String maskedMail = StringUtils.maskEmail(mail);
                list.add(new InfoItem(getStringResource("SECURE_TYPE"), maskedMail, 0, 1));
            } else {
                list.add(new InfoItem(getStringResource("SECURE_TYPE"), getStringResource("UNSET"), 0, 2));
            }
        }


        // The rows are built once here, so they change only when the dialog is created again.
        InfoAdapter adapter = new InfoAdapter(context, view, list);
        listView.setAdapter(adapter);

        //返回
        View btn = view.findViewById(InflaterUtils.getResId(context, "id", "btn_mc_platform_goback"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.backListener != null)
                    builder.backListener.onClick(v);
            }
        });

        btn = view.findViewById(InflaterUtils.getResId(context, "id", "mch_tv_login_close"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.closeListener != null)
                    builder.closeListener.onClick(v);
            }
        });

        // Logout dismisses the dialog and then calls onSwitchAccount on the BindListener, which takes
        // no view argument.
        btn = view.findViewById(InflaterUtils.getResId(context, "id", "btn_logout"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.logoutCallback != null)
                    builder.logoutCallback.onSwitchAccount();
            }
        });

        // With cancelable off, back presses and outside touches do not close the dialog except
        // through the key listener below.
        setCancelable(false);
        Dialog dialog = getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On back key-up the dialog is dismissed, and the method returns whatever the
                // builder's key listener returns, or true when none is set. The back listener is
                // not called here; only the go-back view calls it.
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
