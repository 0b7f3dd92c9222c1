/*
 * Layout ids looked up by name like R.layout. init must run with a Context before they are read;
 * until then they are 0.
 */
package res;

import android.content.Context;

import app.util.InflaterUtils;

public class Layouts {
    public static int webviewLayout;

    public static void init(Context context) {
        webviewLayout = InflaterUtils.getLayoutRes(context, "activity_webview");
    }
}
