/*
 * Reads and writes single values in the "userInfo" preferences file, and keeps a list of past
 * logins in the "INTERACTIVE" file. That list is one JSON array string under FENTEZO_USERNAME,
 * newest first. addHistory and removeHistoryAt each load it, change it and save it back through
 * saveHistory. All writes use commit, so they are on disk when the call returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import fentezo.core.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class UserPrefs {
    public static long readLong(String name, Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A missing name reads as 0 here and as "" in readString.
        return sp.getLong(name, 0);
    }

    public static String readString(String name, Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return sp.getString(name, "");
    }

    public static JSONArray loadUsernameHistory(Context context) {
        JSONArray history = new JSONArray();
        SharedPreferences sharePreference = context.getSharedPreferences("INTERACTIVE", Context.MODE_PRIVATE);
        String value = sharePreference.getString("FENTEZO_USERNAME", "");
        if (value == null)
            return history;
        // A never-saved list reads as "", which JSONArray rejects, so the list also comes back
        // empty.
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return history;
        }
    }

    private static void saveHistory(JSONArray history, Context context) {
        SharedPreferences sharePreference = context.getSharedPreferences("INTERACTIVE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreference.edit();
        if (history == null || history.length() == 0) {
            // An empty list clears the whole INTERACTIVE file, not just this key.
            editor.clear();
            editor.commit();
        } else {
            editor.putString("FENTEZO_USERNAME", history.toString());
            editor.commit();
        }
    }

    public static void removeHistoryAt(Context context, int position) {
        JSONArray history = loadUsernameHistory(context);
        history.remove(position);
        saveHistory(history, context);
    }

    public static void addHistory(Context context, UserInfo userInfo) {
        JSONArray history = loadUsernameHistory(context);
        if (history != null && history.length() != 0) {
            for (int i = 0; i < history.length(); i++) {
                try {
                    // An entry that fails to parse is skipped by the empty catch and stays in the
                    // list.
                    UserInfo item = UserInfo.fromJson(history.getJSONObject(i));
                    // A matching account is dropped from the old list, and an empty new password
                    // takes the saved one.
                    if (userInfo.getAccount().equals(item.getAccount())) {
                        if (StringUtils.isNullOrEmptyOrNullString(userInfo.getPassword())) {
                            userInfo.setPassword(item.getPassword());
                        }
                        history.remove(i);
                    }
                } catch (Exception e) {
                }
            }
        }

        JSONArray newHistory = new JSONArray();
        newHistory.put(userInfo.toJson());

        // The new entry plus at most five old ones, so the list holds at most six. Example: seven
        // other entries become the new one followed by the first five.
        int count = history.length() < 5 ? history.length() : 5;

        for (int i = 0; i < count; i++) {
            try {
                newHistory.put(history.getJSONObject(i));
            } catch (JSONException e) {
            }
        }
        saveHistory(newHistory, context);
    }

    public static void writeLong(String name, long data, Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(name, data);
        editor.commit();
    }

    public static void writeString(String name, String data, Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, data);
        editor.commit();
    }
}
