/*
 * View ids of WebviewActivity's layout, looked up by name like R.id. init must run with a Context
 * before they are read; until then they are 0.
 */
package res;

import android.content.Context;

import app.util.InflaterUtils;

public class Ids {
    public static int webView;
    public static int closeButton;
    public static int backButton;

    public static void init(Context context) {
        webView = InflaterUtils.getIdRes(context, "webView");
        closeButton = InflaterUtils.getIdRes(context, "closeButton");
        backButton = InflaterUtils.getIdRes(context, "backButton");
    }
}
