/*
 * Robolectric tests that drive the game's script commands through Player.call as JSON strings and
 * check where each one lands: events kept by Adjust, the Crashlytics user and records, requests
 * received by p.server, the web page activity, and intents sent outside the app. Error reports are
 * posted from another thread, so reports counts client-log/new requests under the server's lock
 * and awaitReports polls until the expected count arrives. Adjust.tracked and the server's request
 * list outlive a single test, so each test either clears the first or counts only what it adds to
 * the second.
 */
package com.manager.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.Player;
import com.cocos.lib.CocosEditBoxActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tracking, error reports, web pages and the remaining script commands, through NativeBridge. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Requests to this address reach p.server. setLogRootUrl points error reports here, and the
     * FAQ page is loaded from here.
     */
    private static final String ROOT = "http://127.0.0.1:18080";

    @Test
    public void customAndRevenueEventsGoToAdjust() throws Exception {
        Player p = Player.start();
        // tracked is static and keeps events from earlier tests, so the indexes below only hold
        // after it is cleared.
        Adjust.tracked.clear();
        p.call("{\"cmd\":\"onCustomEvent\",\"market\":\"adjust\",\"event\":\"abc123\"}");
        // onRechargeSuccess maps adjust_event to the event token, cost and currency to the
        // revenue, and orderId to the order id.
        p.call("{\"cmd\":\"onRechargeSuccess\",\"currency\":\"EUR\",\"cost\":4.99,\"adjust_event\":\"rev1\",\"orderId\":\"o-9\"}");
        assertEquals(2, Adjust.tracked.size());
        assertEquals("abc123", Adjust.tracked.get(0).getEventToken());
        // A plain custom event carries no revenue, so getRevenue stays null rather than 0.
        assertNull(Adjust.tracked.get(0).getRevenue());
        AdjustEvent revenue = Adjust.tracked.get(1);
        assertEquals("rev1", revenue.getEventToken());
        assertEquals(4.99, revenue.getRevenue(), 0);
        assertEquals("EUR", revenue.getCurrency());
        assertEquals("o-9", revenue.getOrderId());

        // a missing key tracks nothing
        p.call("{\"cmd\":\"onCustomEvent\",\"market\":\"adjust\"}");
        // This recharge has no orderId, so it is not tracked, just like the custom event without
        // an event token.
        p.call("{\"cmd\":\"onRechargeSuccess\",\"currency\":\"EUR\",\"cost\":4.99,\"adjust_event\":\"rev1\"}");
        assertEquals(2, Adjust.tracked.size());
    }

    @Test
    public void scriptErrorIsReportedOnceWithThePlayer() throws Exception {
        Player p = Player.start();
        p.call("{\"cmd\":\"setLogRootUrl\",\"logRootUrl\":\"" + ROOT + "\"}");
        // onEnterGame sets the Crashlytics user id to roleId and supplies the pid and sid fields
        // of the report below.
        p.call("{\"cmd\":\"onEnterGame\",\"roleId\":\"r7\",\"zoneId\":\"z2\"}");
        assertEquals("r7", FirebaseCrashlytics.getInstance().userId);
        String msg = "TypeError: x is undefined\n at a.js:1\n at b.js:2\n at c.js:3";
        // The server's list keeps requests from earlier tests, so the checks count relative to
        // this number.
        int before = reports(p);
        ReportManager.onErrorFromJs(msg);
        JSONObject form = awaitReports(p, before + 1);
        assertEquals("2101", form.getString("packid"));
        assertEquals(msg, form.getString("msg"));
        // hashcode is Java's String.hashCode of the whole message, sent as decimal text.
        assertEquals(String.valueOf(msg.hashCode()), form.getString("hashcode"));
        assertEquals("z2", form.getString("sid"));
        assertEquals("r7", form.getString("pid"));
        assertEquals(p.call("{\"cmd\":\"getDeviceId\"}"), form.getString("deviceid"));
        assertTrue(form.getString("deviceid").length() > 0);

        // the same error within ten minutes is not sent again (once the first answer is in)
        p.waitSeconds(1);
        // The repeated error must not add a Crashlytics record either, so the count is taken
        // before it.
        int recorded = FirebaseCrashlytics.getInstance().recorded.size();
        ReportManager.onErrorFromJs(msg);
        p.waitSeconds(1);
        assertEquals(before + 1, reports(p));
        assertEquals(recorded, FirebaseCrashlytics.getInstance().recorded.size());
    }

    @Test
    public void reportRulesDropBundleNoticeAndRetryFailedUploads() throws Exception {
        Player p = Player.start();
        p.call("{\"cmd\":\"setLogRootUrl\",\"logRootUrl\":\"" + ROOT + "\"}");
        int before = reports(p);
        // The fourth line ends in " first", so the message counts as the bundle notice and is
        // never sent.
        ReportManager.onErrorFromJs("Error\n at 1\n at 2\nPlease load bundle main first");
        p.waitSeconds(1);
        assertEquals(before, reports(p));

        // " first" not at the end of the fourth line: reported; an upload that failed starts no quiet time
        String kept = "Error\n at 1\n at 2\nPlease load bundle main first, then retry";
        // Nothing listens on port 1 of the local host, so this upload fails before the address is
        // switched back.
        p.call("{\"cmd\":\"setLogRootUrl\",\"logRootUrl\":\"http://127.0.0.1:1\"}");
        ReportManager.onErrorFromJs(kept);
        p.waitSeconds(1);
        p.call("{\"cmd\":\"setLogRootUrl\",\"logRootUrl\":\"" + ROOT + "\"}");
        ReportManager.onErrorFromJs(kept);
        // Exactly one more report than before: the dropped notice and the failed upload added
        // none, and the retry got through.
        assertEquals(kept, awaitReports(p, before + 1).getString("msg"));
    }

    @Test
    public void faqOpensInAppPageAndOpenUrlGoesToBrowser() throws Exception {
        Player p = Player.start();
        String faq = ROOT + "/faq";
        p.call("{\"cmd\":\"doFAQ\",\"url\":\"" + faq + "\"}");
        WebView page = (WebView) Player.view("webView");
        Activity web = (Activity) page.getContext();
        assertTrue(web instanceof WebviewActivity);
        assertEquals(faq, shadowOf(page).getLastLoadedUrl());
        // Closing the page destroys WebviewActivity, not just the view.
        p.click("closeButton");
        assertTrue(web.isDestroyed());

        // back on the start page closes the screen as well
        p.call("{\"cmd\":\"doFAQ\",\"url\":\"" + faq + "\"}");
        web = (Activity) Player.view("webView").getContext();
        p.click("backButton");
        assertTrue(web.isDestroyed());

        // openURL does not use the in-app page: it starts an ACTION_VIEW intent, recorded last in
        // p.outside.
        p.call("{\"cmd\":\"openURL\",\"url\":\"https://example.com/news?id=3\"}");
        Intent browser = p.outside.get(p.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news?id=3", browser.getDataString());
    }

    @Test
    public void editBoxOffsetIsScaledAndChatSelectsItsInputType() throws Exception {
        Player p = Player.start();
        p.call("{\"cmd\":\"startApp\",\"viewScaleX\":1.5,\"viewScaleY\":1.5}");
        p.call("{\"cmd\":\"setEditBoxOffsetY\",\"offsetY\":101,\"type\":\"chat\"}");
        // With a scale of 1.5, 101 gives 151.5 and the offset is 151, so the fraction is dropped
        // rather than rounded.
        assertEquals(151, p.activity.offsetY);
        // The chat type sets input type 1, and any other type, such as name below, sets 0.
        assertEquals(1, CocosEditBoxActivity.game_input_type);

        p.call("{\"cmd\":\"setEditBoxOffsetY\",\"offsetY\":20,\"type\":\"name\"}");
        assertEquals(30, p.activity.offsetY);
        assertEquals(0, CocosEditBoxActivity.game_input_type);
    }

    @Test
    public void sdkLanguageReachesAgreementPageAndRequests() throws Exception {
        Player p = Player.start();
        p.call("{\"cmd\":\"startApp\",\"viewScaleX\":1.5,\"viewScaleY\":1.5}");
        // The language is set before sdkInit, so the agreement page opened by sdkInit already
        // carries it.
        p.call("{\"cmd\":\"setSdkLanguage\",\"lanCode\":\"fr\"}");
        p.call("{\"cmd\":\"sdkInit\"}");
        WebView agreement = webViewIn(Player.top());
        assertNotNull(agreement);
        assertTrue(shadowOf(agreement).getLastLoadedUrl(), shadowOf(agreement).getLastLoadedUrl().endsWith("?lang=fr"));
        p.click("btn_greement");
        // Accepting the agreement sends the Login/facility2 request with the same language as
        // locale.
        assertEquals("fr", p.server.last("Login/facility2").getString("locale"));
    }

    @Test
    public void startUpAfterConsentSendsTheAdId() throws Exception {
        Player p = Player.consented();
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        assertEquals(adId, p.server.last("Login/facility2").getString("gaid"));
    }

    private static int reports(Player p) {
        // The count runs under p.server's lock because reports arrive from another thread while
        // the test runs.
        synchronized (p.server) {
            int n = 0;
            for (int i = 0; i < p.server.received.size(); i++) {
                n += p.server.received.get(i).path.endsWith("client-log/new") ? 1 : 0;
            }
            return n;
        }
    }

    /** The report is sent on okhttp's own thread: waits until the server has `count` of them. */
    private static JSONObject awaitReports(Player p, int count) throws Exception {
        // The loop polls at most 100 times, 0.1 s apart. If too few reports arrived, or too many,
        // the assertion that follows fails.
        for (int i = 0; i < 100 && reports(p) < count; i++) {
            p.waitSeconds(0.1);
        }
        assertEquals(count, reports(p));
        return p.server.last("client-log/new");
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView webViewIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
