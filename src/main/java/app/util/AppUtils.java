/*
 * Reads the package's version name and code from PackageManager into a VersionInfo, keeping the
 * defaults when the lookup fails, and posts toasts onto the given activity's UI thread.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

/** The app's version facts and a toast that may be asked for from any thread. */
public class AppUtils {

    public static class VersionInfo {
        public String versionName = "";
        public int buildVersion;
    }

    public static VersionInfo getVersionInfo(Context context) {
        VersionInfo info = new VersionInfo();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // pi.versionName may be null, which replaces the empty default.
            info.versionName = pi.versionName;
            info.buildVersion = pi.versionCode;
        } catch (Exception e) {
            Logger.warn("AppUtils", "getVersionInfo: " + e);
        }
        return info;
    }

    public static String getVersionName(Context context) {
        return getVersionInfo(context).versionName;
    }

    public static void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity, text);
            }
        });
    }
}
