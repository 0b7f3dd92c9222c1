// Stand-in for the Cocos engine's com.cocos.lib.GlobalObject, not the real library.
// The engine's activity calls init(context, activity) when it is created.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;

public class GlobalObject {
    public static double scaleX;
    public static double scaleY;
    private static Context context;
    private static Activity activity;

    public static void init(Context ctx, Activity act) {
        context = ctx;
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }
}
