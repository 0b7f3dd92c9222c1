/*
 * Builds and sends a POST for a subclass. post() gathers common game and device parameters plus
 * any account, openid and token, lets the subclass reshape them in transformParams, encodes them
 * through PostParamUtil, and hands the resulting string to requestHandler. requestHandler must be
 * set before post(), or nothing is sent. When postData is set, that raw string replaces the
 * parameter map as the payload. showLoading decides whether a progress dialog opens here;
 * BaseRequest closes it when the reply arrives.
 */
package request;

import android.content.Context;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import app.util.Logger;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BasePostRequest {

    private static String TAG = "BasePost";
    protected BaseRequest requestHandler;

    protected String url = "";
    protected int retryCount = 0;
    private boolean showLoading = true;
    private boolean checkParams = true;
    protected String postData = null;
    /**
     * Only values above 0 are sent as register_type, so the default 0 leaves the key out.
     */
    protected int registerType = 0;
    protected String account = "";
    protected String openId = "";
    protected String token = "";

    /**
     * Common parameters are added first, then account, openid and token, each only when
     * StringUtils reports it not null, not empty and not the text null. Because these keys are put
     * last, they overwrite any same-named key already in the map.
     */
    private Map buildParams(Context context, Map params) {
        Map extraParams = new HashMap();
        if (registerType > 0) {
            extraParams.put("register_type", String.valueOf(registerType));
        }
        params = PostParamUtil.addCommonParams(context, params, extraParams);
        if (!StringUtils.isNullOrEmptyOrNullString(account)) {
            params.put("account", account);
        }
        if (!StringUtils.isNullOrEmptyOrNullString(openId)) {
            params.put("openid", openId);
        }
        if (!StringUtils.isNullOrEmptyOrNullString(token)) {
            params.put("token", token);
        }
        return params;
    }

    protected boolean checkRequiredParams(Map params, ArrayList requiredKeys) {
        boolean hasCheck = true;
        // Every key is checked rather than stopping at the first miss, so each absent key gets its
        // own log line. The result is false if any key is missing, and true for an empty list.
        Iterator iterator = requiredKeys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (!params.containsKey(key)) {
                Logger.error(TAG, getClass().toString() + "没有传入必须参数:" + key);
                hasCheck = false;
            }
        }
        return hasCheck;
    }

    public boolean getShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    protected abstract Map transformParams(Map params);

    public void setCheckParams(boolean checkParams) {
        this.checkParams = checkParams;
    }

    /**
     * Returns this so calls can be chained. Leaving it null, the default, makes post() encode the
     * parameter map instead.
     */
    public BasePostRequest setPostData(String data) {
        postData = data;
        return this;
    }


    public void post(Context context) {
        Map params = new HashMap();
        params = buildParams(context, params);
        params = transformParams(params);
        checkRequiredParams(params, new ArrayList());
        String data;
        Logger.warn(TAG, "url:" + url);
        // With no postData, the map is sorted, encrypted and signed with the game's sign key;
        // otherwise the raw string is encrypted and signed on its own.
        if (postData == null) {
            Logger.warn(TAG, "post data:\n" + params.toString());
            data = PostParamUtil.signAndEncode(params);
        } else {
            Logger.warn(TAG, "post data:\n" + postData);
            data = PostParamUtil.wrapRequestData(postData);
            Logger.warn(TAG, "post data2:\n" + data);
        }
        // data is null when encryption failed, and then no dialog shows and no request goes out.
        // The request registers itself first, because the response callbacks read its showLoading
        // flag.
        if ((data != null) && (requestHandler != null)) {
            if (showLoading) {
                TransparencyActivity.showProgressDialog();
            }
            requestHandler.setPostRequest(this);
            requestHandler.sendRequest(context, url, data);
        }
    }
}
