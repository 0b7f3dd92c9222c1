/*
 * Posts a start request to the facility-login URL with optional adjust and gaid values and an
 * emulator flag. The callback only logs error codes and drops failures; on success it marks
 * GameInfo initialized, but only when MCUtilsFactory reports an emulator and the channel from
 * ActivityResultHandler is non-empty.
 */
package account2;

import app.util.Logger;

import googlepay.MCUtilsFactory;

import fentezo.core.ApiUrls;
import fentezo.core.GameInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

import handler.ActivityResultHandler;

public class SdkStartPost extends BasePostRequest {
    private static String TAG =  "SDKStartPost";
    /**
     * Unlike the other callbacks here this is a non-static inner class, so each instance keeps a
     * reference to the SdkStartPost that created it.
     */
    public class SdkStartCallback extends BaseRequest {
        @Override
        protected void onFailure(int error_code, String error_msg) {
        }
        @Override
        protected boolean handleErrorCode(int iRetType, String msg) {
            Logger.debug(TAG, "irettype:" + iRetType + ", msg:" + msg);
            return true;
        }
        @Override
        protected void onSuccess(JSONObject response) {
            // With getEmulator false or an empty channel, success leaves GameInfo untouched; a null
            // channel would throw NullPointerException on equals.
            if (MCUtilsFactory.getInstance().getEmulator() && !(ActivityResultHandler.getInstance().getChannel().equals(""))) {
                Logger.debug(TAG, "setIsReport:!!!");
                GameInfo.getInstance().setInitialized(true);
            }
        }
    }
    private String adjust = null;
    private String gaid = null;
    private int emulator = 0;
    public SdkStartPost() {
        requestHandler = new SdkStartCallback();
        url = ApiUrls.getFacilityLoginUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map params, ArrayList keys) {
        return super.checkRequiredParams(params, keys);
    }

    @Override
    protected Map transformParams(Map params) {
        // Unlike the order requests, adjust is left out rather than sent empty when null.
        if(null != this.adjust) {
            params.put("adjust", this.adjust);
        }
        if(null != this.gaid) {
            params.put("gaid", this.gaid);
        }
        params.put("emulator", String.valueOf(this.emulator));
        return params;
    }

    public SdkStartPost setAdjust(String adjust) {
        this.adjust = adjust;
        return this;
    }

    public SdkStartPost setEmulator(int i) {
        this.emulator = i;
        return this;
    }

    public SdkStartPost setGaid(String gaid) {
        this.gaid = gaid;
        return this;
    }
}
