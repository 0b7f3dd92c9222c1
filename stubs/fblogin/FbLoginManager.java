// Stand-in for the Facebook SDK's com.facebook.login.LoginManager, not the real library.
// A plain sign-in: logInWithReadPermissions signs the stand-in user in at once (a new token each
// time, the user id USER_ID, a profile named USER_NAME) and hands the registered callback
// onSuccess(FbLoginResult) on the main looper. logOut clears the current token and profile.
package fblogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.o_2;

import java.util.Collection;
import java.util.UUID;

import fbcore.FbCallback;
import fbcore.FbCallbackManager;

public class FbLoginManager {
    public static final String USER_ID = "fb-standin-user-1";
    public static final String USER_NAME = "Facebook User";

    private static final FbLoginManager instance = new FbLoginManager();
    private FbCallback callback;

    public static FbLoginManager getInstance() {
        return instance;
    }

    public void registerCallback(FbCallbackManager callbackManager, FbCallback callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), USER_ID);
        AccessToken.setCurrentAccessToken(accessToken);
        o_2.setCurrentProfile(new o_2(USER_NAME));
        final FbCallback cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(new FbLoginResult(accessToken));
                }
            });
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        o_2.setCurrentProfile(null);
    }
}
