package pay.manager;

import googlepay.PaymentInfo;

/**
 * The pay-result callback that FacebookLoginHelper hands to PayManager.showPayUiError.
 */
public class PayResultCallback implements PaymentInfo.PaymentCallback {
}
