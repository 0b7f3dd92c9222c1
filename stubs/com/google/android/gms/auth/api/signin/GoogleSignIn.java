// Stand-in for Google Play services' GoogleSignIn, not the real library. A plain sign-in: the
// result intent comes back as an account whose id, id token, email and display name are read from
// the intent's EXTRA_* extras, each defaulting to a simple stand-in value; a null intent (the user
// cancelled) gives a Task that fails with ApiException 12501 (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(12501));
        }
        return Task.forResult(new GoogleSignInAccount(
                extra(data, EXTRA_ID, "gp-standin-user-1"),
                extra(data, EXTRA_ID_TOKEN, "gp-standin-id-token-1"),
                extra(data, EXTRA_EMAIL, "gp-standin-user-1@example.com"),
                extra(data, EXTRA_DISPLAY_NAME, "Google User")));
    }

    private static String extra(Intent data, String name, String defaultValue) {
        String value = data.getStringExtra(name);
        return value != null ? value : defaultValue;
    }
}
