/*
 * Tests login, guest login, registration and quick login end to end under Robolectric through
 * Player. Script commands go in through p.call, screens are driven by view id names, and results
 * are read as the script callbacks in Player.js, the requests the test server recorded, toasts,
 * and Adjust's tracked events. started clears js, tracked events and toasts so that each test sees
 * only its own effects; register and fillRegister encode the chooser-to-register path that several
 * tests reuse.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.adjust.sdk.Adjust;
import com.cocos.game.Player;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.util.UserPrefs;

/** Login, guest login, register and quick login, from the script's commands to what it receives. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String NORMAL_LOGIN = "{\"cmd\":\"normalLogin\"}";
    /**
     * reqPlatId with two products; with a stored guest it opens the quick-login screen, whereas
     * the one-product form in the first test opens the chooser.
     */
    private static final String REQ_TWO = "{\"cmd\":\"reqPlatId\",\"productStr\":\"a,1|b,2\"}";
    private Player p;

    @After
    public void closeScreen() {
        p.closeScreen();
    }

    private Player started() throws Exception {
        p = Player.consented();
        Player.js().clear();
        // Adjust.tracked persists across tests, so it is cleared here to let the register test
        // read its own event as the last one.
        Adjust.tracked.clear();
        p.newToasts();
        return p;
    }

    private static String lastJs() {
        return Player.js().isEmpty() ? "" : Player.js().get(Player.js().size() - 1);
    }

    private static String platId(String openid) {
        return "NativeJs.onExecuteJs('{\"cmd\":\"getPlatId\",\"openid\":\"" + openid + "\"}')";
    }

    private static String str(String name, Object... args) {
        View v = Player.top();
        // Formats with args, so messages with placeholders such as login_welcome_toast can be
        // compared.
        return v.getContext().getString(v.getResources().getIdentifier(name, "string", v.getContext().getPackageName()), args);
    }

    private static String text(String id) {
        return ((TextView) Player.view(id)).getText().toString();
    }

    private static boolean hidden(String passwordId) {
        // A password field counts as hidden while its transformation method is a
        // PasswordTransformationMethod; the eye buttons switch it.
        return ((EditText) Player.view(passwordId)).getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    private static long registerCount(Player p) {
        return p.server.received.stream().filter(r -> r.path.endsWith("Register/hcregister")).count();
    }

    private static void fillRegister(Player p, String account, String pwd, String pwd2) {
        p.type("edt_mc_platform_register_account", account);
        p.type("edt_mc_platform_register_password", pwd);
        p.type("edt_mc_platform_register_password2", pwd2);
    }

    /** Chooser -> account login -> register; with an account, registers it. */
    private static void register(Player p, String account, String pwd) {
        p.call(NORMAL_LOGIN);
        p.click("btn_mc_user_login");
        p.click("tv_mch_login_to_register");
        // With a null account it stops on the register screen so a test can fill it itself.
        if (account != null) {
            fillRegister(p, account, pwd, pwd);
            p.click("btn_mc_platform_register");
        }
    }

    @Test
    public void chooserShowsFromNormalLoginAndSingleProductReqPlatId() throws Exception {
        Player p = started();
        for (String cmd : Arrays.asList(NORMAL_LOGIN, "{\"cmd\":\"reqPlatId\",\"productStr\":\"a,1\"}")) {
            // Both commands return an empty string to the script and open the LoginAllDialog
            // fragment with the guest and both third-party buttons.
            assertEquals("", p.call(cmd));
            assertNotNull(TransparencyActivity.instance.getFragmentManager().findFragmentByTag("LoginAllDialog"));
            assertEquals(View.VISIBLE, Player.view("btn_mc_yk_login").getVisibility());
            assertEquals(View.VISIBLE, Player.view("btn_mc_3rd_1").getVisibility()); // the Facebook stand-in is initialized
            assertEquals(View.VISIBLE, Player.view("btn_mc_3rd_2").getVisibility());
            p.click("mch_tv_login_close");
        }
        // Opening and closing the chooser sends no callback to the script.
        assertTrue(Player.js().isEmpty());
    }

    @Test
    public void rotationShowsTheChooserAnewAndItAnswers() throws Exception {
        Player p = started();
        p.call(NORMAL_LOGIN);
        p.click("btn_mc_user_login");
        p.click("tv_mch_platform_forgment_pwd");
        p.click("btn_find_pwd");
        p.rotate(); // the change-password screen is not restored without its listeners
        // After rotation exactly one fragment remains, and its account-login button still opens
        // the login screen.
        assertEquals(1, TransparencyActivity.instance.getFragmentManager().getFragments().size());
        p.click("btn_mc_user_login");
        assertNotNull(Player.view("btn_mc_login"));
    }

    @Test
    public void guestLoginRegistersOnceThenReusesTheStoredGuest() throws Exception {
        Player p = started();
        long registers = registerCount(p);
        p.call(NORMAL_LOGIN);
        p.click("btn_mc_yk_login");
        assertEquals(registers + 1, registerCount(p));
        // The first guest login registers once, with register_type 2.
        assertEquals(2, p.server.last("Register/hcregister").getInt("register_type"));
        p.click("btn_guest_continue");
        // The openid is looked up on the server by the account name that hcregister carried.
        String openid = p.server.openid(p.server.last("Register/hcregister").getString("account"));
        assertEquals(platId(openid), lastJs());

        p.call(NORMAL_LOGIN);
        p.click("btn_mc_yk_login");
        // The second guest login sends hclogin with the stored openid instead of registering, and
        // the guest screen offers binding.
        assertEquals(registers + 1, registerCount(p));
        assertEquals(openid, p.server.last("Login/hclogin").getString("openid"));
        assertNotNull(Player.view("btn_guest_bind"));
        p.click("btn_guest_continue");
        // Each continue produced one getPlatId for the same openid.
        assertEquals(Arrays.asList(platId(openid), platId(openid)), Player.js());
    }

    @Test
    public void registerLogsInAndTracksTheRegisterEvent() throws Exception {
        Player p = started();
        File stored = new File(p.activity.getExternalFilesDir(null), "account.txt");
        // Seeds account.txt with one complete entry and one without usertype; after registering,
        // the file must still hold the complete entry beside the new one.
        Files.write(stored.toPath(), "[{\"account\":\"kept0001\",\"usertype\":1},{\"account\":\"broken01\"}]".getBytes());
        register(p, null, null);
        fillRegister(p, "newuser01", "secret12", "secret12");
        p.click("rl_mch_login_eye");
        assertFalse(hidden("edt_mc_platform_register_password"));
        p.click("btn_mc_platform_register");
        JSONObject sent = p.server.last("Register/hcregister");
        // An account registration sends register_type 1, where a guest sends 2.
        assertEquals("newuser01/1", sent.getString("account") + "/" + sent.getInt("register_type"));
        assertEquals(platId(p.server.openid("newuser01")), lastJs());
        // The register event must be the last event tracked through Adjust.
        assertEquals("c5rzre", Adjust.tracked.get(Adjust.tracked.size() - 1).getEventToken());
        String accounts = new String(Files.readAllBytes(stored.toPath())); // a broken entry loses no other
        assertTrue(accounts, accounts.contains("kept0001") && accounts.contains("newuser01"));
    }

    @Test
    public void accountLoginWithDropdownClearAndEye() throws Exception {
        Player p = started();
        register(p, "dropuser1", "passdropuser1");
        register(p, "dropuser2", "passdropuser2");
        p.call(NORMAL_LOGIN);
        p.click("btn_mc_user_login");
        // The login field is prefilled with the most recently registered account.
        assertEquals("dropuser2", text("edt_mc_platform_login_account"));

        p.click("rl_mch_login_switch_account");
        assertEquals(2, Player.find("tv_account").size());
        p.click("tv_account", 1);
        // Picking the second entry fills both fields with dropuser1's saved account and password.
        assertEquals("dropuser1/passdropuser1", text("edt_mc_platform_login_account") + "/" + text("edt_mc_platform_login_password"));
        p.click("rl_mch_login_switch_account");
        p.click("iv_delete", 1);
        p.click("ok");
        // the deleted entry was in the fields: they now hold what remains
        assertEquals("dropuser2/passdropuser2", text("edt_mc_platform_login_account") + "/" + text("edt_mc_platform_login_password"));
        p.click("rl_mch_login_switch_account");
        assertEquals(1, Player.find("tv_account").size());
        assertEquals("dropuser2", text("tv_account"));
        p.back();

        p.click("rl_mch_login_eye");
        assertFalse(hidden("edt_mc_platform_login_password"));
        p.click("rl_mch_login_eye");
        assertTrue(hidden("edt_mc_platform_login_password"));
        p.click("rl_mch_login_acc_clear");
        p.click("rl_mch_login_pwd_clear");
        assertEquals("", text("edt_mc_platform_login_account") + text("edt_mc_platform_login_password"));
        // After the password is cleared, its clear button is hidden.
        assertEquals(View.GONE, Player.view("rl_mch_login_pwd_clear").getVisibility());

        p.type("edt_mc_platform_login_account", "dropuser1");
        p.type("edt_mc_platform_login_password", "passdropuser1");
        p.click("btn_mc_login");
        assertEquals("dropuser1", p.server.last("Login/hclogin").getString("account"));
        // The welcome toast shortens the name to its first six letters and three dots: "dropuser1"
        // appears as "dropus...".
        assertEquals(Arrays.asList(str("login_welcome_toast", "dropus...")), p.newToasts());
        assertEquals(platId(p.server.openid("dropuser1")), lastJs());
    }

    @Test
    public void quickLoginShowsTheStoredGuestCountsDownAndLogsIn() throws Exception {
        Player p = started();
        p.call(NORMAL_LOGIN);
        p.click("btn_mc_yk_login");
        p.click("btn_guest_continue");
        String guest = UserPrefs.readString("ykaccount", p.activity);
        // Backdates yktime by (2*24+3) hours, 51 hours or 183,600,000 ms, which the screen must
        // show as 2 through the days_ago plural.
        UserPrefs.writeLong("yktime", System.currentTimeMillis() - (2 * 24 + 3) * 3600 * 1000L, p.activity);
        Player.js().clear();

        p.call(REQ_TWO);
        assertEquals(guest, text("show_id"));
        View v = Player.top();
        assertEquals(v.getResources().getQuantityString(v.getResources().getIdentifier("days_ago", "plurals",
                v.getContext().getPackageName()), 2, 2L), text("login_time"));
        JSONObject before = p.server.last("Login/hclogin");
        p.waitSeconds(1);
        assertTrue(text("btn_mc_user_login").contains("2"));
        // One second in, the button's countdown shows 2 and no new hclogin has been recorded.
        assertSame(before, p.server.last("Login/hclogin"));
        p.waitSeconds(2.5);
        // 3.5 seconds in, the countdown has sent hclogin itself with the stored account.
        assertEquals(guest, p.server.last("Login/hclogin").getString("account"));
        p.click("btn_guest_continue");
        assertEquals(platId(p.server.openid(guest)), lastJs());

        p.call(REQ_TWO);
        before = p.server.last("Login/hclogin");
        // Switching account stops the countdown: four seconds later the chooser is open and no
        // login was sent.
        p.click("btn_mc_change_account");
        p.waitSeconds(4);
        assertNotNull(Player.view("btn_mc_yk_login")); // the chooser, and no login by itself
        assertSame(before, p.server.last("Login/hclogin"));
    }

    @Test
    public void facebookAndGoogleSignInsLogIn() throws Exception {
        Player p = started();
        p.call(NORMAL_LOGIN);
        p.click("btn_mc_3rd_1");
        JSONObject sent = p.server.last("Login/hclogin");
        assertEquals(com.facebook.login.LoginManager.USER_ID + "/3", sent.getString("account") + "/" + sent.getInt("register_type"));
        // Facebook sign-in sends hclogin with register_type 3 and a non-empty third_token.
        assertFalse(sent.getString("third_token").isEmpty());
        assertEquals(platId(p.server.openid(com.facebook.login.LoginManager.USER_ID)), lastJs());

        p.call(NORMAL_LOGIN);
        p.click("btn_mc_3rd_2"); // the sign-in result comes back through TransparencyActivity.onActivityResult
        sent = p.server.last("Login/hclogin");
        // Google sign-in sends register_type 4 and passes the id token as third_token.
        assertEquals("gp-standin-user-1/4", sent.getString("account") + "/" + sent.getInt("register_type"));
        assertEquals("gp-standin-id-token-1", sent.getString("third_token"));
        assertEquals(platId(p.server.openid("gp-standin-user-1")), lastJs());
        // Exactly one callback per sign-in.
        assertEquals(2, Player.js().size());
    }

    @Test
    public void registerRulesRefuseBadInputWithTipsAndToasts() throws Exception {
        Player p = started();
        register(p, null, null);
        long registers = registerCount(p);
        String[][] tips = { // field, input, tip view, message
                {"edt_mc_platform_register_account", "abc12", "edt_mc_platform_register_account_tips", "reg_acc_wrong_length"},
                {"edt_mc_platform_register_account", "abc_123", "edt_mc_platform_register_account_tips", "reg_acc_regex"},
                {"edt_mc_platform_register_password", "pw!1234", "edt_register_pwd_tips", "reg_acc_regex"},
                {"edt_mc_platform_register_password2", "good1235", "edt_register_pwd_tips2", "reg_pwd_check_no_same"}};
        for (String[] t : tips) {
            p.type(t[0], t[1]);
            // Each bad input shows its tip under the field while typing, before any submit.
            assertEquals(View.VISIBLE, Player.view(t[2]).getVisibility());
            assertEquals(str(t[3]), text(t[2]));
        }
        // 18 alphanumeric characters pass, so the tip goes; one character more is refused below,
        // making 18 the upper bound.
        p.type("edt_mc_platform_register_account", "abcdefghij12345678");
        assertEquals(View.GONE, Player.view("edt_mc_platform_register_account_tips").getVisibility());

        String[][] cases = { // account, password, confirmation, toast
                {"", "good1234", "good1234", "LOGIN_HINT"},
                {"abcdefghij123456789", "good1234", "good1234", "reg_acc_wrong_length"},
                {"abc_123", "good1234", "good1234", "reg_acc_regex"},
                {"ruleuser1", "good 1234", "good 1234", "reg_acc_regex"},
                {"ruleuser1", "good1", "good1", "reg_pwd_wrong_length"},
                {"ruleuser1", "good1234", "good1235", "reg_pwd_check_no_same"},
                {"ruleuser1", "good1234", "", "reg_pwd_check_no_same"}};
        for (String[] c : cases) {
            fillRegister(p, c[0], c[1], c[2]);
            p.click("btn_mc_platform_register");
            // The failure message names the row, for example "abc_123/good1234/good1234".
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], Arrays.asList(str(c[3])), p.newToasts());
        }
        fillRegister(p, "ruleuser1", "good1234", "good1234");
        p.click("btn_mc_read"); // untick the agreement
        p.click("btn_mc_platform_register");
        assertEquals(Arrays.asList(str("PLEASE_READ_ACC_AGREEMNET")), p.newToasts());
        // None of the refused submissions registered anything or sent a callback.
        assertEquals(registers, registerCount(p));
        assertTrue(Player.js().isEmpty());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        Player p = started();
        register(p, "refused01", "right123");
        Player.js().clear();
        p.call(NORMAL_LOGIN);
        p.click("btn_mc_user_login");
        p.newToasts();
        // Empty account, then empty password, each refused with its own hint.
        String[][] cases = {{"", "right123", "LOGIN_HINT"}, {"refused01", "", "LOGIN_HINT_PWD"}};
        for (String[] c : cases) {
            p.type("edt_mc_platform_login_account", c[0]);
            p.type("edt_mc_platform_login_password", c[1]);
            p.click("btn_mc_login");
            assertEquals(Arrays.asList(str(c[2])), p.newToasts());
        }
        p.type("edt_mc_platform_login_password", "wrong123");
        p.click("btn_mc_login");
        // The wrong password does reach the server, and the server's refusal is shown as its msg
        // text.
        assertEquals("refused01/wrong123", p.server.last("Login/hclogin").getString("account") + "/"
                + p.server.last("Login/hclogin").getString("password"));
        assertEquals(Arrays.asList("wrong password"), p.newToasts()); // the server's msg
        assertTrue(Player.js().isEmpty());
        assertNotNull(Player.view("btn_mc_login")); // the login screen stays
    }
}
