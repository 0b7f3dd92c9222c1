// Stand-in for the Cocos service's com.cocos.service.SDKWrapper, not the real library.
// It has no service plugins, so pause and resume have nothing to pass on.
package com.cocos.service;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
