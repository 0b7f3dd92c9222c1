/*
 * Sends a client log request with only the parameters the base class supplies, adding no fields or
 * required keys of its own. A successful reply resets PayRecordManager; a failure does nothing, so
 * PayRecordManager is not reset then.
 */
package account2;

import app.util.Logger;

import fentezo.core.ApiUrls;
import fentezo.core.PayRecordManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class PurchaseRecordPost extends BasePostRequest {
    private static String TAG3 =  "PayPurchaseRecordPost";
    public PurchaseRecordPost() {
        requestHandler = new PurchaseRecordCallback();
        url = ApiUrls.getClientLogUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map params, ArrayList keys) {
        return super.checkRequiredParams(params, keys);
    }


    @Override
    protected Map transformParams(Map params) {
        return params;
    }

    private static class PurchaseRecordCallback extends BaseRequest {
        @Override
        protected void onFailure(int error_code, String error_msg) {
        }
        @Override
        protected boolean handleErrorCode(int iRetType, String msg) {
            return false;
        }
        @Override
        protected void onSuccess(JSONObject response) {
            Logger.warn(TAG3, "PayPurchaseRecordReqest:"+response.toString());
            PayRecordManager.getInstance().reset();
        }
    }
}
