// Stand-in for the Facebook SDK's com.facebook.FacebookSdk, not the real library.
// isInitialized() answers true: the stand-in is always initialized.
package com.facebook;

public class FacebookSdk {
    public static boolean isInitialized() {
        return true;
    }
}
