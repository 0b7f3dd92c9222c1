/*
 * Asks the server to mail account details for an email address, posting only the email to the
 * check-account URL. ForgetAccountCallback shows a localized toast on success and a toast for each
 * error code. On failure codes 7 or 2, it reaches the find-account dialog held by the static
 * TransparencyActivity instance and resets its countdown.
 */
package account2;

import android.app.Activity;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import app.dialog.UserMailFindAccountDialog;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.ToastUtils;

import googlepay.FentezoApiFactory;

import fentezo.core.ApiUrls;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class ForgetAccountRequest extends BasePostRequest {
    /**
     * Starts empty, so the email field is sent even when setEmail is never called.
     */
    private String email = "";
    private static String requestTag = "UserForgetAccountPost";

    public ForgetAccountRequest() {
        requestHandler = new ForgetAccountCallback();
        url = ApiUrls.getCheckAccountUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map requestParams,
            ArrayList checkNames) {
        // add specific check
        checkNames.add("email");
        return super.checkRequiredParams(requestParams, checkNames);
    }

    @Override
    protected Map transformParams(Map paramMap) {
        paramMap.put("email", email);
        return paramMap;
    }

    public ForgetAccountRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    private static class ForgetAccountCallback extends BaseRequest {

        @Override
        protected boolean handleErrorCode(int code, String msg) {
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            if (code == -1) {
                // Code -1 uses a localized string looked up by key, so the text follows the app's
                // locale.
                ToastUtils.showToast(activity, InflaterUtils.getLocalizedString(activity, "CHANGED_PWD_FAILED"));
            } else {
                ToastUtils.showToast(activity, msg);
            }
            return true;
        }

        @Override
        protected void onSuccess(JSONObject jsonRoot) {
            Logger.warn(ForgetAccountRequest.requestTag,
                    "UserForgetAccountRequest:" + jsonRoot.toString());
            Activity activity = FentezoApiFactory.getInstance()
                    .getCurrentActivity();
            // Success only shows a toast; the reply body is logged but not parsed.
            ToastUtils.showToastRes(activity, "SEND_MAIL_OK");
        }

        @Override
        protected void onFailure(final int code, final String msg) {
            // The activity instance and its dialog can each be null when the screen is gone, so
            // both are checked before the countdown is reset.
            if (code == 7 || code == 2) {
                TransparencyActivity trs = TransparencyActivity.instance;
                if (trs == null) {
                    return;
                }
                UserMailFindAccountDialog partyFormDialog = trs.findAccountDialog;
                if (partyFormDialog != null) {
                    partyFormDialog.resetCountdown();
                }
            }
        }

    } // end static class.

}
