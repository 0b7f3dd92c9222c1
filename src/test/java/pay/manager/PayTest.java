/*
 * Robolectric tests of the pay flow that starts at the script's doPay command. The flow asks the
 * server for an order (Paycheck/generate), then launches a b_2 billing flow with the server's
 * order id. A paid purchase is then reported (Paycheck/google_pay) and consumed, while
 * PayRecordManager keeps state records in SharedPreferences and uploads them to
 * Paycheck/client_log. login runs reqPlatId and the guest login, then sets mark, so that sent only
 * sees requests made after the login. b_2.paid, b_2's owned purchases, the session and the
 * server's request list are static or shared across the tests of one JVM. For that reason each
 * test resets paid after it runs and looks only past mark.
 */
package pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CountDownTimer;
import android.view.View;

import com.android.billingclient.api.b_2;
import com.cocos.game.Player;
import com.fenrevo.paysdk.activity.TransparencyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import billing.PurchasesQueryParams;
import fentezo.core.PayRecordManager;
import fentezo.core.SessionManager;
import googlepay.FentezoSettings;

/** Purchase, product list and pay records, from the game script's doPay/reqPlatId (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Every field doPay needs. noPayWithoutLoginOrFields removes price from this to show that an
     * incomplete request orders nothing.
     */
    private static final String DO_PAY = "{\"cmd\":\"doPay\",\"productid\":\"gem_1\",\"serverOrderId\":\"g-1\","
            + "\"goodsName\":\"Gems\",\"price\":\"1\",\"payDescription\":\"extra\"}";

    /** The other tests' product list: only the product-list test asks about gem_2 (currencies stay for the JVM). */
    private static final String PRODUCTS = "gem_1,1|gem_3,3";
    /** Where this test's requests start in the server stand-in's list (one server per JVM). */
    private static int mark;

    @After
    public void unpaid() {
        // paid is static, so leaving it true would make the billing flows of the next test
        // succeed.
        b_2.paid = false;
    }

    private static Player started() throws Exception {
        return Player.consented();
    }

    /** The game's start: init, accept the agreement, reqPlatId with a product list, guest login. */
    private static Player loggedIn(String productStr) throws Exception {
        return login(started(), productStr);
    }

    /**
     * The product string is a list of "id,price" pairs joined by "|". For example,
     * "gem_1,1|gem_2,5" gives gem_2 a price of 5.
     */
    private static Player login(Player p, String productStr) throws Exception {
        p.call("{\"cmd\":\"reqPlatId\",\"productStr\":\"" + productStr + "\"}");
        p.click("btn_mc_yk_login");
        p.click("btn_guest_continue");
        // mark is taken after the login's own requests, so sent ignores them and everything
        // earlier tests left on the server.
        mark = p.server.received.size();
        return p;
    }

    /** The last request to the endpoint since the login, or null. */
    private static JSONObject sent(Player p, String endpoint) {
        synchronized (p.server) {
            // The scan runs from the newest request down to mark and returns the parameters of the
            // first match, which is the latest request to that endpoint.
            for (int i = p.server.received.size() - 1; i >= mark; i--) {
                if (p.server.received.get(i).path.endsWith(endpoint)) {
                    return p.server.received.get(i).params;
                }
            }
        }
        return null;
    }

    /** PayRecordManager's stored records (prefs fentezo_payRecordList). */
    private static JSONArray records(Player p) throws Exception {
        // When nothing has been stored yet, the empty default gives an empty array instead of a
        // parse error.
        String s = p.activity.getSharedPreferences("fentezo_payRecordList", 0).getString("fentezo_payRecordList", "");
        return s.isEmpty() ? new JSONArray() : new JSONArray(s);
    }

    private static JSONObject record(Player p, int state) throws Exception {
        JSONArray all = records(p);
        // The scan starts at the end, so it returns the most recent record with that state, or
        // null.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getInt("state") == state) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The purchases Play still holds for the user (bought and not consumed). */
    private static List<?> owned(Player p) {
        List<Object> found = new ArrayList<>();
        // b_2 keeps owned purchases in a static list, so a fresh client with a no-op update
        // listener sees what the game's client bought.
        b_2.e(p.activity).c((result, list) -> { }).a().g(PurchasesQueryParams.newBuilder().setProductType("inapp").build(),
                (result, list) -> found.addAll(list));
        // The query answers through a post to the main looper, so found stays empty until settle
        // runs it.
        p.settle();
        return found;
    }

    @Test
    public void unpaidPurchaseOrdersLaunchesAndFails() throws Exception {
        Player p = loggedIn(PRODUCTS);
        String openid = SessionManager.getInstance().session.getUserId();

        // doPay answers with an empty string right away, and the flow then runs through the posted
        // callbacks.
        assertEquals("", p.call(DO_PAY));

        JSONObject order = sent(p, "Paycheck/generate");
        assertEquals("gem_1", order.getString("product_id"));
        assertEquals("g-1", order.getString("game_orderId"));
        assertEquals("Gems", order.getString("product_name"));
        assertEquals("extra", order.getString("extension"));
        assertEquals("1", order.getString("price"));
        assertEquals("1", order.getString("pay_type"));
        assertEquals(openid, order.getString("openid"));
        // The currency comes from the product details loaded at login, which b_2 always prices in
        // CURRENCY.
        assertEquals(b_2.CURRENCY, order.getString("currency"));
        // The server's order id is placed (2) and the billing flow launched with it (4).
        String orderId = record(p, 2).getString("sdk_orderId");
        assertTrue(orderId, orderId.startsWith("SO"));
        assertEquals(orderId, record(p, 4).getString("sdk_orderId"));
        // Unpaid: the cancel is recorded, nothing reported or verified, the pay screen is closed.
        assertEquals("gem_1", record(p, PayRecordManager.codeTypeUserCancel).getString("product_id"));
        assertNull(sent(p, "Paycheck/google_pay"));
        assertNull(record(p, 5));
        assertNull(record(p, 7));
        // A null instance means the pay screen was closed once the flow ended.
        assertNull(TransparencyActivity.instance);
    }

    @Test
    public void paidPurchaseIsReportedConsumedAndCloses() throws Exception {
        Player p = loggedIn(PRODUCTS);
        b_2.paid = true;

        p.call(DO_PAY);

        String orderId = record(p, 2).getString("sdk_orderId");
        JSONObject report = sent(p, "Paycheck/google_pay");
        assertEquals(orderId, report.getString("order_id"));
        // The billing flow's account id is the server order id, so the purchase json sent to the
        // server ties the purchase back to the order.
        assertEquals(orderId, new JSONObject(report.getString("purchase_data")).getString("obfuscatedAccountId"));
        assertEquals(b_2.CURRENCY, report.getString("currency"));
        assertNotNull(record(p, 7));
        // Nothing is left owned, which shows the purchase was consumed after the report.
        assertTrue(owned(p).isEmpty());
        assertNull(TransparencyActivity.instance);
    }

    @Test
    public void twoPayMethodsShowTheChoiceThenGooglePays() throws Exception {
        Player p = loggedIn(PRODUCTS);
        // No public path sets the settings: the loaded asset text gets a second pay method.
        Field json = FentezoSettings.class.getDeclaredField("settingsJson");
        json.setAccessible(true);
        JSONObject settings = new JSONObject((String) json.get(FentezoSettings.getInstance()));
        // The settings JSON is rewritten in place with two pay methods, so doPay shows the choice
        // screen instead of going straight to Google Pay.
        json.set(FentezoSettings.getInstance(), settings.put("pay", new JSONArray("[\"googlepay\",\"webpay\"]")).toString());

        p.call(DO_PAY);
        assertEquals(View.VISIBLE, Player.view("btn_google_pay").getVisibility());
        // No order is requested until a method is picked.
        assertNull(sent(p, "Paycheck/generate"));

        p.click("btn_google_pay");
        assertEquals("gem_1", sent(p, "Paycheck/generate").getString("product_id"));
        assertNotNull(record(p, 4));
        assertNull(TransparencyActivity.instance);
    }

    @Test
    public void productListBuildsPricesAndKeepsCurrencies() throws Exception {
        Player p = loggedIn("gem_1,1|gem_2,5");

        assertEquals(1, PayManager.getInstance().getPriceForProduct("gem_1", 1));
        assertEquals(5, PayManager.getInstance().getPriceForProduct("gem_2", 1));
        // gem_2 is only in this test's product list, and its details still gave it a currency.
        assertEquals(b_2.CURRENCY, PayRecordManager.getInstance().getListener("gem_2").getValue());
        assertNull(record(p, PayRecordManager.errorCode205));
        // The details' JSON list goes to PayManager.onProductsLoaded, an empty hook: nothing more to see.
    }

    @Test
    public void payRecordsAreUploadedAndCleared() throws Exception {
        Player p = loggedIn(PRODUCTS);
        p.call(DO_PAY);
        String orderId = record(p, 2).getString("sdk_orderId");

        // The flush timer's tick (every 30 s once started), run through Robolectric's timer shadow.
        Field timer = PayRecordManager.class.getDeclaredField("flushTimer");
        timer.setAccessible(true);
        // A large remaining time is passed so the tick counts as an ordinary one. settle then runs
        // the upload's callbacks.
        shadowOf((CountDownTimer) timer.get(PayRecordManager.getInstance())).invokeTick(86400000L);
        p.settle();

        JSONArray sent = sent(p, "Paycheck/client_log").getJSONArray("records");
        boolean placed = false;
        for (int i = 0; i < sent.length(); i++) {
            placed |= sent.getJSONObject(i).getInt("state") == 2 && orderId.equals(sent.getJSONObject(i).optString("sdk_orderId"));
        }
        assertTrue(sent.toString(), placed);
        // Once the upload is answered, the stored list is emptied.
        assertEquals(0, records(p).length());
    }

    @Test
    public void noPayWithoutLoginOrFields() throws Exception {
        Player p = started();
        p.call("{\"cmd\":\"logOut\"}"); // ends a session an earlier test of this JVM left
        // No login happens here, so mark is reset by hand to skip requests made before this test.
        mark = p.server.received.size();

        assertEquals("", p.call(DO_PAY));
        assertNull(sent(p, "Paycheck/generate"));
        assertNull(TransparencyActivity.instance);
        assertEquals(0, records(p).length());

        login(p, PRODUCTS);
        assertEquals("", p.call(DO_PAY.replace("\"price\":\"1\",", "")));
        assertNull(sent(p, "Paycheck/generate"));
        assertNull(TransparencyActivity.instance);
        assertEquals(0, records(p).length());
    }

    @Test
    public void refusedOrderFailsWithTheServersMessage() throws Exception {
        Player p = loggedIn(PRODUCTS);
        b_2.paid = true;
        // The server refuses the order request, so the flow stops before billing, even though paid
        // is true.
        SessionManager.getInstance().session.setToken("expired"); // a token the server no longer takes

        p.call(DO_PAY);

        JSONObject failed = record(p, 9);
        // The record's msg holds the server's code and message joined by "-", and the toast shows
        // only the message.
        assertEquals("6-token invalid", failed.getString("msg"));
        assertEquals("[token invalid]", p.newToasts().toString());
        assertNull(record(p, 4));
        assertNull(sent(p, "Paycheck/google_pay"));
        // No flow was launched, so no purchase was made, and none is left owned.
        assertTrue(owned(p).isEmpty());
        assertNull(TransparencyActivity.instance);
    }
}
