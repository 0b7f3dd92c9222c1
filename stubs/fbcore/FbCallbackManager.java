// Stand-in for the Facebook SDK's CallbackManager, not the real library.
// The sign-in stand-in answers at once, without an activity result, so nothing is ever pending here.
package fbcore;

import android.content.Intent;

public class FbCallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static FbCallbackManager create() {
            return new FbCallbackManager();
        }
    }
}
