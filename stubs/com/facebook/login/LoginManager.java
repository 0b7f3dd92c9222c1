// Stand-in for the Facebook SDK's com.facebook.login.LoginManager, not the real library.
// A plain sign-in: logInWithReadPermissions signs the stand-in user in at once (a new token each
// time, the user id USER_ID, a profile named USER_NAME) and hands the registered callback
// onSuccess(LoginResult) on the main looper. logOut clears the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final String USER_ID = "fb-standin-user-1";
    public static final String USER_NAME = "Facebook User";

    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), USER_ID);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(USER_NAME));
        final FacebookCallback<LoginResult> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(new LoginResult(accessToken));
                }
            });
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
