// Stand-in for Google Play Billing's BillingClientStateListener, under the name the code uses; not
// the real library.
package billing;

import com.android.billingclient.api.e_2;

public interface BillingConnectionListener {
    /** onBillingSetupFinished */
    void onSetupFinished(e_2 billingResult);

    /** onBillingServiceDisconnected */
    void onDisconnected();
}
