/*
 * Opens a URL in whatever app handles ACTION_VIEW for it; with no such app, startActivity throws
 * ActivityNotFoundException to the caller.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class UrlOpener {
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
