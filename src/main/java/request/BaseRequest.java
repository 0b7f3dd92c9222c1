package request;

import android.app.Activity;
import android.content.Context;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import googlepay.SdkApiFactory;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    private static String TAG = "BaseRequest";
    private BasePostRequest postRequest;

    protected BasePostRequest getPostRequest() {
        return postRequest;
    }

    /**
     * 根据失败的通用code对不同操作进行处理
     * 处理返回失败，并调用onFailure
     */
    private void handleError(int errorCode, String errorMsg) {
        final SdkApiFactory factory = SdkApiFactory.getInstance();
        final Activity activity = factory.getCurrentActivity();

        if (postRequest.getShowLoading()) {
            TransparencyActivity.hideLoading();
        }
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

    public void sendRequest(Context context, final String url, p0.c_2 requestParams) {

        m0.a_2 httpClient = new m0.a_2();
        httpClient.a(r0.b_2.a_2.POST, url, requestParams, new q0.d_2() {
            @Override
            public void b(o0.b_2 error, String message) {
                Logger.warn(BaseRequest.getTag(), "url:" + url + " error:" + message + ", code:"
                        + error.a());
                handleError(-2, error.getMessage());
            }

            @Override
            public void e(p0.d_2 response) {
                Logger.debug(BaseRequest.getTag(), "url:" + url + ",onSuccess:" + (String) response.b);
                if (postRequest.getShowLoading()) {
                    TransparencyActivity.hideLoading();
                }
                try {
                    String body = (String) response.b;
                    JSONObject jsonResponse = new JSONObject(body);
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
