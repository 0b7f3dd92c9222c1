// Stand-in for Google Play Billing's PurchasesResponseListener, under the name the code uses; not
// the real library.
package billing;

import com.android.billingclient.api.e_2;

import java.util.List;

public interface PurchasesQueryListener {
    void onPurchasesQueried(e_2 billingResult, List purchases);
}
