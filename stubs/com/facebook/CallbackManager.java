// Stand-in for the Facebook SDK's com.facebook.CallbackManager, not the real library.
// The sign-in stand-in answers at once, without an activity result, so nothing is ever pending here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
