package app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import app.listener.AccountDeleteListener;
import app.util.InflaterUtils;
import fentezo.core.UserInfo;

/**
 * The saved-account list that UserLoginDialog drops below its account field. Each row, inflated
 * from mch_item_account_dropdown, shows the account in tv_account and a delete icon iv_delete.
 * Tapping a row goes to the OnItemClickListener with the row's position, tapping its delete icon
 * to AccountDeleteListener.onDelete with the same position. The caller sets the width, the
 * background and the dismiss listener, and dismisses it.
 */
public class AccountDropdown extends PopupWindow {

    private final Context context;
    private final List<UserInfo> accounts;
    private final AccountDeleteListener deleteListener;

    public AccountDropdown(Context context, List<UserInfo> accounts,
                           AdapterView.OnItemClickListener itemClickListener,
                           AccountDeleteListener deleteListener) {
        super(context);
        this.context = context;
        this.accounts = accounts;
        this.deleteListener = deleteListener;

        ListView listView = new ListView(context);
        listView.setAdapter(new AccountAdapter());
        listView.setOnItemClickListener(itemClickListener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        InflaterUtils.getResId(context, "layout", "mch_item_account_dropdown"), parent, false);
            }
            TextView accountText = (TextView) convertView.findViewById(InflaterUtils.getResId(context, "id", "tv_account"));
            accountText.setText(accounts.get(position).getAccount());
            ImageView deleteIcon = (ImageView) convertView.findViewById(InflaterUtils.getResId(context, "id", "iv_delete"));
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(position);
                }
            });
            return convertView;
        }
    }
}
