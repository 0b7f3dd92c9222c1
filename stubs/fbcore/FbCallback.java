// Stand-in for the Facebook SDK's FacebookCallback<LoginResult>, not the real library.
// onSuccess receives a fblogin.FbLoginResult.
package fbcore;

public interface FbCallback {
    void onSuccess(Object result);

    void onCancel();

    void onError(FbException error);
}
