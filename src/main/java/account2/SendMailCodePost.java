/*
 * Asks the server to send a code to an email address, identified by account, register type and a
 * numeric send type. Error codes and replies become toasts on the current activity, and failures
 * with code 7 or 2 reset the send buttons of the dialogs on the open TransparencyActivity.
 */
package account2;

import android.app.Activity;

import app.util.InflaterUtils;
import app.util.Logger;
import app.util.ToastUtils;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import googlepay.FentezoApiFactory;

import fentezo.core.ApiUrls;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import request.BasePostRequest;
import request.BaseRequest;

public class SendMailCodePost extends BasePostRequest {
    private String email = "";
    private int sendType = 0;
    public SendMailCodePost() {
        requestHandler = new SendMailCodeCallback();
        url = ApiUrls.getSendCodeUrl();
    }

    @Override
    protected boolean checkRequiredParams(Map params, ArrayList keys) {
        // account and register_type are required here, though transformParams writes only email
        // and send_type.
        keys.add("email");
        keys.add("account");
        keys.add("register_type");
        keys.add("send_type");
        return super.checkRequiredParams(params, keys);
    }

    @Override
    protected Map transformParams(Map params) {
        params.put("email", this.email);
        params.put("send_type", String.valueOf(this.sendType));
        return params;
    }

    public SendMailCodePost setEmail(String email) {
        this.email = email;
        return this;
    }

    public SendMailCodePost setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public SendMailCodePost setSendType(int sendType) {
        this.sendType = sendType;
        return this;
    }

    public SendMailCodePost setAccount(String account) {
        this.account = account;
        return this;
    }

    public SendMailCodePost setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    private static class SendMailCodeCallback extends BaseRequest {
        @Override
        protected void onFailure(int error_code, String error_msg) {
            // Only codes 7 and 2 reset the buttons; any other failure leaves both dialogs as they
            // are. Either dialog may be absent, so each is checked for null first.
            if (error_code == 7 || error_code == 2) {
                TransparencyActivity t = TransparencyActivity.instance;
                if (t != null) {
                    if(t.changePwdDialog != null) {
                        t.changePwdDialog.resetSendButton();
                    }
                    if(TransparencyActivity.instance.bindMailDialog != null) {
                        TransparencyActivity.instance.bindMailDialog.resetSendButton();
                    }
                }
            }
        }
        @Override
        protected boolean handleErrorCode(int iRetType, String msg) {
            // Shows a fixed toast for -1 and the server's message for any other type, and returns
            // true in both cases.
            Activity activity = FentezoApiFactory.getInstance().getCurrentActivity();
            if (iRetType == -1) {
                ToastUtils.showToast(activity,"发送失败");
                return true;
            }
            ToastUtils.showToast(activity, msg);
            return true;
        }
        @Override
        protected void onSuccess(JSONObject response) {
            Activity activity = FentezoApiFactory.getInstance().getCurrentActivity();
            Logger.warn("SendMaiCheckCodelPost", "SendMaiCheckCodelRequest:"+response.toString());
            try {
                // State 1 shows the localized success string and any other state shows the reply's
                // msg. A reply without state, or a non-1 reply without msg, throws JSONException,
                // which is printed, and no toast appears.
                int state = response.getInt("state");
                String msg = "";
                if(state == 1) {
                    msg = InflaterUtils.getLocalizedString(activity, "SEND_MAIL_CHECKCODE_OK");

                } else {
                    msg = response.getString("msg");
                }
                ToastUtils.showToast(activity, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
