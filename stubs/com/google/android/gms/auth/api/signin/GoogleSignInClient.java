// Stand-in for Google Play services' GoogleSignInClient, not the real library. The sign-in intent
// names no screen; whoever plays the player's part returns it (or another intent with the
// GoogleSignIn.EXTRA_* extras) as the activity result, or a null intent for a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
