// Stand-in for Google Play Billing's PurchasesUpdatedListener, under the name the code uses; not
// the real library.
package billing;

import com.android.billingclient.api.e_2;

import java.util.List;

public interface PurchaseUpdateListener {
    /** purchases is null when the flow ended without a purchase. */
    void onPurchasesUpdated(e_2 billingResult, List purchases);
}
