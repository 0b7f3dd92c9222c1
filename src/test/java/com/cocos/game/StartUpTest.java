/*
 * Drives the game activity through Player in the same way the game script does: it sends JSON
 * commands, then checks the answers, the calls sent back to the script, the views on the top
 * screen and the requests that reach the server stub. startFirstRun resets the recorded script
 * calls and server requests, so each test counts from zero and sees the agreement dialog. The
 * tests cover accepting and declining the agreement, a guest registration after consent, and the
 * fixed and device-derived values the client queries return.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import app.util.DeviceId;

/** Start-up (agreement, onSdkOk) and the device and client facts, as the game script asks. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * This is the exact script call the SDK makes once it is ready; the tests look for it as the
     * last entry of Player.js().
     */
    private static final String SDK_OK = "NativeJs.onEvtCallJs('{\"cmd\":\"onSdkOk\"}')";

    /** startApp and sdkInit on a first run: the agreement shows and nothing is sent yet. */
    private static Player startFirstRun() throws Exception {
        Player p = Player.start();
        // Player.js() returns the bridge's recorded list, so it is cleared here to drop any calls
        // made during start-up.
        Player.js().clear();
        p.server.received.clear();
        assertEquals("", p.call("{\"cmd\":\"startApp\",\"viewScaleX\":1.5,\"viewScaleY\":1.5}"));
        assertEquals("", p.call("{\"cmd\":\"sdkInit\"}"));
        assertNotNull(Player.view("btn_greement"));
        // No script call goes out before the agreement is answered.
        assertTrue(Player.js().isEmpty());
        return p;
    }

    @Test
    public void agreementAcceptedSendsSdkOkAndLaterStartsSkipIt() throws Exception {
        Player p = startFirstRun();

        p.click("btn_greement");
        assertEquals(SDK_OK, Player.js().get(Player.js().size() - 1));
        // Accepting the agreement adds exactly one script call, the onSdkOk.
        assertEquals(1, Player.js().size());
        assertTrue(Player.find("btn_greement").isEmpty());
        // after consent the start report reaches the server stand-in, decrypted
        assertTrue(p.server.last("Login/facility2").has("emulator"));

        // a later start: the stored agreement sends onSdkOk at once, with no dialog
        p.call("{\"cmd\":\"sdkInit\"}");
        // The second sdkInit adds one more onSdkOk, at index 1, and shows no dialog.
        assertEquals(2, Player.js().size());
        assertEquals(SDK_OK, Player.js().get(1));
        assertTrue(Player.find("btn_greement").isEmpty());

        // an unknown command answers "" and changes nothing
        int requests = p.server.received.size();
        assertEquals("", p.call("{\"cmd\":\"noSuchCommand\"}"));
        assertEquals(2, Player.js().size());
        assertEquals(requests, p.server.received.size());
        assertTrue(Player.find("btn_greement").isEmpty());
    }

    @Test
    public void agreementDeclinedShowsExitDialogWhoseStayButtonShowsItAgain() throws Exception {
        Player p = startFirstRun();

        p.click("btn_nogreement");
        assertTrue(Player.find("btn_greement").isEmpty());
        // Declining opens the exit dialog; its ok and cancel buttons carry these labels.
        assertEquals("Exit game", ((TextView) Player.view("ok")).getText().toString());
        assertEquals("Back to agreement", ((TextView) Player.view("cancel")).getText().toString());
        assertTrue(Player.js().isEmpty());

        p.click("cancel");
        // Cancel closes the exit dialog, so the agreement is back on top and can still be
        // accepted.
        assertTrue(Player.find("cancel").isEmpty());
        p.click("btn_greement");
        assertEquals(SDK_OK, Player.js().get(Player.js().size() - 1));
    }

    @Test
    public void requestsAfterConsentAreSignedSoTheServerAcceptsThem() throws Exception {
        Player p = startFirstRun();
        p.click("btn_greement");

        // the stand-in answers a badly signed or undecryptable request with state 0, so a guest
        // that gets its openid back to the script was registered with state 1
        p.call("{\"cmd\":\"normalLogin\"}");
        // These two taps take the guest path on the login screen that normalLogin opened.
        p.click("btn_mc_yk_login");
        p.click("btn_guest_continue");
        assertNotNull(p.server.last("Register/hcregister"));
        String last = Player.js().get(Player.js().size() - 1);
        // The last script call must be getPlatId with an all-digit openid.
        assertTrue(last, last.matches("NativeJs\\.onExecuteJs\\('\\{\"cmd\":\"getPlatId\",\"openid\":\"\\d+\"\\}'\\)"));
    }

    @Test
    public void deviceAndClientFactsAnswerTheirValues() throws Exception {
        Player p = Player.start();
        Context app = p.activity.getApplicationContext();
        // getVersionCode and getBVersion are both expected to return this installed version code.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The SIM operator code is set here so that getNetOperator below has a value to map to the
        // name it expects.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");

        assertEquals(Build.VERSION.RELEASE, p.call("{\"cmd\":\"getOSVersion\"}"));
        assertEquals("com.cocos.game", p.call("{\"cmd\":\"getPackageName\"}"));
        assertEquals(String.valueOf(versionCode), p.call("{\"cmd\":\"getVersionCode\"}"));
        assertEquals(String.valueOf(versionCode), p.call("{\"cmd\":\"getBVersion\"}"));
        assertEquals(Build.MODEL, p.call("{\"cmd\":\"getDeviceName\"}"));
        assertEquals(Build.BRAND + " " + Build.MODEL, p.call("{\"cmd\":\"getDeviceModel\"}"));
        assertEquals("Android" + Build.VERSION.RELEASE, p.call("{\"cmd\":\"getOSType\"}"));
        assertEquals("0", p.call("{\"cmd\":\"getSafeInsetTop\"}"));
        assertEquals("中国移动", p.call("{\"cmd\":\"getNetOperator\"}"));
        // The language is the default locale's code with "zh" replaced by "cn"; for example "en"
        // stays "en".
        assertEquals(Locale.getDefault().getLanguage().replace("zh", "cn"), p.call("{\"cmd\":\"getSysLanguage\"}"));
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("cn", p.call("{\"cmd\":\"getSysLanguage\"}"));
        } finally {
            // The default locale is restored in finally, so later tests never see the Chinese
            // locale even if the assertion fails.
            Locale.setDefault(before);
        }

        // as in a new process that finds its id file empty: a new id is made
        Field saved = DeviceId.class.getDeclaredField("deviceUuid");
        saved.setAccessible(true);
        // Clearing the cached static id and emptying the id file leaves getDeviceId with nothing
        // stored to return.
        saved.set(null, null);
        new FileOutputStream(new File(app.getExternalFilesDir(null), "hcplaydata.txt")).close();
        String deviceId = p.call("{\"cmd\":\"getDeviceId\"}");
        // The new id has the lowercase hex 8-4-4-4-12 UUID shape, and the second call returns the
        // same id.
        assertTrue(deviceId, deviceId.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(deviceId, p.call("{\"cmd\":\"getDeviceId\"}"));

        // These client values are fixed and the same on every run.
        assertEquals("2", p.call("{\"cmd\":\"getChannelId\"}"));
        assertEquals("2101", p.call("{\"cmd\":\"getPackId\"}"));
        assertEquals("200", p.call("{\"cmd\":\"getClientType\"}"));
        assertEquals("0", p.call("{\"cmd\":\"getTestIdx\"}"));
        assertEquals("https://account.example", p.call("{\"cmd\":\"getShellUrl\"}"));
    }
}
