/*
 * Stores and reads small key-value settings in Android SharedPreferences. The instance methods all
 * work on the private preferences of the activity passed to `init`, so `init` must run before any
 * get or set call. The static helpers instead take a context, and two of them take an explicit
 * preferences file name. Each write goes through `commit`, which saves the change before the call
 * returns.
 */
package com.manager.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cocos.game.AppActivity;

public class PerfenceTools {
    private static final String TAG = "PerfenceTools";
    /**
     * Created lazily on the first `getInstance` call and then shared by every caller, together
     * with the activity stored in it.
     */
    private static PerfenceTools mInstance;
    /**
     * Null until `init` runs, so any instance get or set before then throws a
     * NullPointerException.
     */
    private AppActivity _appActivity;

    /**
     * These keys all name entries in the activity's preferences file.
     */
    public static final String PlatId ="Native_PlatId";
    public static final String AccountPassStr ="Native_AccountPassStr";
    public static final String DeviceId ="Native_DeviceId";
    public static final String PixelId ="Native_Pixel";

    public static final String TokenStr ="Native_TokenStr";
    public  static final String ADurl ="Native_ADurl";

    public static final String Surl ="Native_Surl";

     public static final String ClientUserAgent_H5 ="ClientUserAgent_H5";

    public static final String IsPWADownload ="Native_IsPWADownload";


    public static PerfenceTools getInstance() {
        if (mInstance == null) {
            mInstance = new PerfenceTools();
        }
        return mInstance;
    }

    public void init(AppActivity activity) {
        _appActivity = activity;
    }

    /**
     * A missing key reads as false, so callers cannot tell "never set" from "set to false".
     */
    public boolean getBoolean(String key) {
        SharedPreferences preferences = _appActivity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences preferences = _appActivity.getPreferences(Context.MODE_PRIVATE);
        // `commit` writes to disk synchronously; its success flag is discarded.
        preferences.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key) {
        SharedPreferences preferences = _appActivity.getPreferences(Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return preferences.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        SharedPreferences preferences = _appActivity.getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putLong(key, value).commit();
    }

    public String getStr(String key) {
        SharedPreferences preferences = _appActivity.getPreferences(Context.MODE_PRIVATE);
        // A missing key reads as an empty string; use the two-argument overload to choose another
        // default.
        return preferences.getString(key, "");
    }
    public String getStr(String key,String def) {
        SharedPreferences preferences = _appActivity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getString(key, def);
    }

    public void setStr(String key, String value) {
        SharedPreferences preferences = _appActivity.getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Reads from the named file, which differs from the per-activity file used by the instance
     * methods, so values written through `setStr` are not visible here unless the names match.
     */
    public static String getStrByPref(Context context,final String key,final String defaultValue,final String perfName) {
        SharedPreferences preferences = context.getSharedPreferences(perfName, Context.MODE_PRIVATE);
        final String value = preferences.getString(key, defaultValue);
        return value;
    }
    /**
     * Stores `value` in the activity's own preferences file.
     */
    public static void saveByPref(final Activity context, final String key, final boolean value) {
        SharedPreferences preferences = context.getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();
    }
    public static void removeKeyByPref(Context context,final String perfName,final String key) {
        SharedPreferences preferences = context.getSharedPreferences(perfName, Context.MODE_PRIVATE);
        preferences.edit().remove(key).commit();//删除这个键
    }
}
