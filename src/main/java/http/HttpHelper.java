/*
 * Posts forms through one OkHttpClient shared by every caller. The call is queued, and the
 * callback runs on OkHttp's own thread, not on the caller's.
 */
package http;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpHelper {
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, FormBody.Builder form, Callback cb) {
        Request request = new Request.Builder().url(url).post(form.build()).build();
        client.newCall(request).enqueue(cb);
    }
}
