// Stand-in for the Facebook SDK's FacebookSdk (named com.facebook.i_2 in the code), not the real library.
// F() is isInitialized(): the stand-in is always initialized.
package com.facebook;

public class i_2 {
    public static boolean F() {
        return true;
    }
}
