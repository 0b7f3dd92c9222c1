// Stand-in for Google Play Billing's ProductDetailsResponseListener, under the name the code uses;
// not the real library.
package billing;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.i_2;

public interface ProductDetailsListener {
    void onProductDetails(e_2 billingResult, i_2 productDetailsResult);
}
