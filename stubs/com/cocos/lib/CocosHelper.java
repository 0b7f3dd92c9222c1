// Stand-in for the Cocos engine's com.cocos.lib.CocosHelper, not the real library.
// The engine's game thread is played by the main looper.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
