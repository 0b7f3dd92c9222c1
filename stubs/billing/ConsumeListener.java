// Stand-in for Google Play Billing's ConsumeResponseListener (the code passes it as a lambda); not
// the real library.
package billing;

import com.android.billingclient.api.e_2;

public interface ConsumeListener {
    void onConsumeResponse(e_2 billingResult, String purchaseToken);
}
