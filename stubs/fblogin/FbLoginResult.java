// Stand-in for the Facebook SDK's com.facebook.login.LoginResult, not the real library.
package fblogin;

import com.facebook.AccessToken;

public class FbLoginResult {
    private final AccessToken accessToken;

    public FbLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
