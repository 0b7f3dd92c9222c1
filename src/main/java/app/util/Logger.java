/*
 * Writes log lines under the single tag "MCLog", joining the caller's tag and message as
 * "tag:msg".
 */
package app.util;

import android.util.Log;

public abstract class Logger {
    /**
     * Turns off debug and warn output only; error always logs.
     */
    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if(enabled)
            Log.d("MCLog", format(tag,msg));
    }
    public static void error(String tag, String msg) {
        Log.e("MCLog", format(tag,msg));
    }


    private static String format(String tag, String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append(tag);
        builder.append(":");
        builder.append(msg);
        return builder.toString();
    }

    public static void warn(String tag, String msg) {
        if(enabled)
        {
            Log.w("MCLog",format(tag,msg));
        }
    }
}
