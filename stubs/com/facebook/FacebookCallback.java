// Stand-in for the Facebook SDK's com.facebook.FacebookCallback, not the real library.
// The login stand-in hands onSuccess a com.facebook.login.LoginResult.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
