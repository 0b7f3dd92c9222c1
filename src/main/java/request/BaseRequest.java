/*
 * Sends an encoded body over HTTP with one shared OkHttp client and turns the outcome into
 * subclass callbacks on the Android main thread. The response body is read on OkHttp's worker
 * thread, and the result is then posted to the main looper. A JSON reply with state 1 goes to
 * onSuccess. Any other state, an unparsable body, a non-2xx status or a network error goes through
 * handleError, which lets the subclass claim the code via handleErrorCode, toasts otherwise, and
 * then calls onFailure. setPostRequest must run before sendRequest, since both outcome paths read
 * its showLoading flag.
 */
package request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import googlepay.FentezoApiFactory;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    private static String TAG = "BaseRequest";
    /**
     * A single client is shared by every request, so its connection pool and threads are reused.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private BasePostRequest postRequest;

    protected BasePostRequest getPostRequest() {
        return postRequest;
    }

    /**
     * 根据失败的通用code对不同操作进行处理
     * 处理返回失败，并调用onFailure
     */
    private void handleError(int errorCode, String errorMsg) {
        final FentezoApiFactory factory = FentezoApiFactory.getInstance();
        final Activity activity = factory.getCurrentActivity();

        // This closes the dialog on the network and HTTP-status paths. On the parse and state
        // paths, onHttpSuccess has already dismissed it once before calling here.
        if (postRequest.getShowLoading()) {
            TransparencyActivity.dismissProgressDialog();
        }
        // Codes the subclass does not claim fall back to a toast. For -1 and -2, the localized
        // LOGIN_FAILED or NET_ERROR text replaces errorMsg, so onFailure receives the localized
        // text; for example, a network error arrives as -2 and is reported as NET_ERROR. Any other
        // code shows the server's message as it is.
        if (!handleErrorCode(errorCode, errorMsg)) {
            if (errorCode == -1) {
                errorMsg = InflaterUtils.getLocalizedString(activity, "LOGIN_FAILED");
                ToastUtils.showToast(activity, errorMsg);
            } else if (errorCode == -2) {
                errorMsg = InflaterUtils.getLocalizedString(activity, "NET_ERROR");
                ToastUtils.showToast(activity, errorMsg);
            } else {
                ToastUtils.showToast(activity, errorMsg);
            }
        }
        onFailure(errorCode, errorMsg);
    }

    protected abstract void onFailure(int errorCode, String errorMsg);

    /**
     * 处理返回code
     *
     * @return true 处理掉了；false 未处理
     */
    protected abstract boolean handleErrorCode(int errorCode, String errorMsg);

    protected abstract void onSuccess(JSONObject response);

    static String getTag() {
        return TAG;
    }

    public void setPostRequest(BasePostRequest request) {
        postRequest = request;
    }

    public void sendRequest(Context context, final String url, String data) {

        // OkHttp runs its callbacks on worker threads, so results are posted to the main looper
        // before the dialog and toast calls touch the UI.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(data, MediaType.get("text/plain; charset=ISO-8859-1")))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onHttpFailure(0, error.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final String result;
                try {
                    // The body is read here, before posting, because reading it is blocking I/O. A
                    // read failure takes the same path as a network failure.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            onHttpSuccess(result);
                        } else {
                            // Non-2xx statuses keep their HTTP code only for logging, since
                            // onHttpFailure always reports -2.
                            onHttpFailure(response.code(), response.message());
                        }
                    }
                });
            }

            // Transport errors arrive with code 0 and HTTP errors with their status code. Both are
            // logged with the url and then handled as -2.
            private void onHttpFailure(int code, String message) {
                Logger.warn(BaseRequest.getTag(), "url:" + url + " error:" + message + ", code:"
                        + code);
                handleError(-2, message);
            }

            private void onHttpSuccess(String result) {
                Logger.debug(BaseRequest.getTag(), "url:" + url + ",onSuccess:" + result);
                if (postRequest.getShowLoading()) {
                    TransparencyActivity.dismissProgressDialog();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    // The reply must carry an integer state, and 1 means success. A missing state
                    // or invalid JSON throws JSONException, which is handled below as -1. Any
                    // other state is passed to handleError together with the reply's msg.
                    int state = jsonResponse.getInt("state");
                    if (state == 1) {
                        BaseRequest.this.onSuccess(jsonResponse);
                    } else {
                        String errorMsg = jsonResponse.getString("msg");
                        handleError(state, errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handleError(-1, e.getMessage());
                }
            }
        });
    }
}
