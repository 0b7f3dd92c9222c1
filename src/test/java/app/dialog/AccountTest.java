/*
 * Drives account recovery, the user centre, mail and third-party binding, and logout end to end
 * under Robolectric. Each test first calls start for a fresh consented Player, then acts through
 * it: cmd sends script commands, tap and fill act on views by their id names, and results are read
 * from the toasts in p.newToasts, the script callbacks collected in Player.js, and the requests
 * recorded by p.server. Helpers such as register, guest, bindMail and recovery chain these steps
 * into screen paths that several tests share, so each helper must start from the screen the
 * previous step left open.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.cocos.game.Player;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import googlepay.FentezoApiFactory;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recovery, user centre, binding and logout, from the script's commands through the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The exact script callback expected on logout; tests compare the last recorded callback
     * against it after every path that has to end the session.
     */
    private static final String LOGIN_OUT = "NativeJs.onExecuteJs('{\"cmd\":\"onLoginOut\"}')";
    /**
     * User-centre entry ids in a fixed order, so shown(ENTRIES) yields a visibility list that
     * tests compare slot by slot for a guest and for an account user.
     */
    private static final String[] ENTRIES = {"account_info", "account_bind", "text_bind_tips", "account_change_pwd", "account_sec"};
    private Player p;

    /**
     * Runs after every test, failed ones included, so a screen left open does not carry into the
     * next test; p is set by start, which each test calls first.
     */
    @After
    public void closeScreen() {
        p.closeScreen();
    }

    private void start() throws Exception {
        // A new consented Player per test; clearing js and reading newToasts once discards what
        // setup produced, so later assertions count only what the test itself caused.
        p = Player.consented();
        Player.js().clear();
        p.newToasts();
    }

    private void cmd(String... names) {
        for (String name : names) {
            // Builds the command JSON by concatenation, so a name must not contain a quote:
            // "openUserCenter" becomes {"cmd":"openUserCenter"}.
            p.call("{\"cmd\":\"" + name + "\"}");
        }
    }

    private void tap(String... ids) {
        for (String id : ids) {
            p.click(id);
        }
    }

    /** Types into fields given as id, text, id, text, ... */
    private void fill(String... idsAndTexts) {
        // Steps by two, pairing each id with the text after it; an odd count reads past the end
        // and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            p.type(idsAndTexts[i], idsAndTexts[i + 1]);
        }
    }

    private static String str(String name) {
        View v = Player.top();
        // Resolves a string resource by name through the top view's context, so expected texts
        // follow the app's resources instead of being written into the test; a screen must be open
        // when it runs.
        return v.getContext().getString(v.getResources().getIdentifier(name, "string", v.getContext().getPackageName()));
    }

    private static String text(String id) {
        return ((TextView) Player.view(id)).getText().toString();
    }

    private static List<Integer> shown(String... ids) {
        return Arrays.stream(ids).map(id -> Player.view(id).getVisibility()).collect(Collectors.toList());
    }

    private static String lastJs() {
        // Gives an empty string when nothing was recorded, so a comparison fails on the value
        // rather than with an index error.
        return Player.js().isEmpty() ? "" : Player.js().get(Player.js().size() - 1);
    }

    private String platId(String account) {
        // The callback a successful login produces: getPlatId carrying the openid the test server
        // assigned to that account.
        return "NativeJs.onExecuteJs('{\"cmd\":\"getPlatId\",\"openid\":\"" + p.server.openid(account) + "\"}')";
    }

    private long registers() {
        // Counts registrations by request path, which lets a test tell a reused guest from a newly
        // registered one.
        return p.server.received.stream().filter(r -> r.path.endsWith("Register/hcregister")).count();
    }

    private void assertToast(String expected) {
        // Requires exactly one new toast with this text; none, or a second toast, fails as well.
        assertEquals(Arrays.asList(expected), p.newToasts());
    }

    private void register(String account) {
        cmd("normalLogin");
        // Chooser, then account login, then the register link; the same password typed twice
        // passes the confirmation check.
        tap("btn_mc_user_login", "tv_mch_login_to_register");
        fill("edt_mc_platform_register_account", account, "edt_mc_platform_register_password", "secret1",
                "edt_mc_platform_register_password2", "secret1");
        tap("btn_mc_platform_register");
    }

    private String guest() throws Exception {
        cmd("normalLogin");
        tap("btn_mc_yk_login", "btn_guest_continue");
        // Strips the callback wrapper down to its JSON: the greedy prefix pattern removes
        // everything through the opening quote and the suffix pattern the closing one, so
        // NativeJs.onExecuteJs('{"openid":"x"}') leaves {"openid":"x"} and the guest's openid "x"
        // is returned.
        return new JSONObject(lastJs().replaceAll(".*\\('|'\\)$", "")).getString("openid");
    }

    /** User centre -> bind mail: sends the code, types what the server mailed, binds. */
    private void bindMail(String mail, boolean rightCode) {
        cmd("openUserCenter");
        tap("account_sec");
        fill("edt_mc_platform_register_account", mail);
        tap("btn_send_checkcode");
        // With rightCode false the fixed "000000" is typed, which the server refuses with its own
        // message.
        fill("edt_mc_platform_register_password", rightCode ? p.server.mailCode(mail) : "000000");
        tap("btn_bind_user");
    }

    /** Closes the screen, logs out and opens the recovery chooser from the login screen's forget link. */
    private void recovery() {
        // Closing the screen and logging out leave no session, so normalLogin opens the chooser;
        // the final newToasts drops toasts of the earlier steps.
        tap("mch_tv_login_close");
        cmd("logOut", "normalLogin");
        tap("btn_mc_user_login", "tv_mch_platform_forgment_pwd");
        p.newToasts();
    }

    /** Types the mailed code and a new password into the change-password screen, submits, logs in with it. */
    private void changePasswordAndLogIn(String account, String mail, String pwd) {
        fill("edit_mail_check_code", p.server.mailCode(mail), "edt_mc_platform_register_password", pwd,
                "edt_mc_platform_register_password2", pwd);
        tap("btn_mc_platform_register");
        // The success toast must come before logging in, and the login with the new password must
        // end in getPlatId for the same account.
        assertToast(str("USER_CHANGE_PWD_SUCC"));
        fill("edt_mc_platform_login_account", account, "edt_mc_platform_login_password", pwd);
        tap("btn_mc_login");
        assertEquals(platId(account), lastJs());
    }

    @Test
    public void findPasswordByMailCodeThenTheNewPasswordLogsIn() throws Exception {
        start();
        register("findpw01");
        bindMail("findpw01@mail.test", true);
        recovery();
        tap("btn_find_pwd");
        assertEquals(str("TITLE_USER_FORGET_PWD"), text("DLG_TITLE"));
        tap("btn_send_checkcode");
        // Without an account, then without a mail, the send is refused with a toast; the fields
        // are checked in that order.
        assertToast(str("PLS_INPUT_ACCOUNT"));
        fill("edt_account", "findpw01");
        tap("btn_send_checkcode");
        assertToast(str("PLS_INPUT_MAIL"));
        fill("edt_email", "findpw01@mail.test");
        tap("btn_send_checkcode");
        assertToast(str("SEND_MAIL_CHECKCODE_OK"));
        // send_type 1 marks a code sent for recovering or changing a password, whereas binding a
        // mail sends 2.
        assertEquals(1, p.server.last("Retrieve/SendCode").getInt("send_type"));
        p.waitSeconds(2);
        // Two seconds after sending, the button is disabled and shows a single digit in
        // parentheses; eleven seconds in it reads SEND_CODE again, so the countdown has ended.
        assertFalse(Player.view("btn_send_checkcode").isEnabled());
        assertTrue(text("btn_send_checkcode").matches("\\([0-9]\\)"));
        p.waitSeconds(9);
        assertEquals(str("SEND_CODE"), text("btn_send_checkcode"));
        changePasswordAndLogIn("findpw01", "findpw01@mail.test", "secret3");
    }

    @Test
    public void findAccountByMail() throws Exception {
        start();
        register("findac01");
        bindMail("findac01@mail.test", true);
        recovery();
        tap("btn_find_account", "btn_bind_user");
        assertToast(str("PLS_INPUT_MAIL"));
        fill("edt_mc_platform_register_account", "findac01@mail.test");
        tap("btn_bind_user");
        assertToast(str("SEND_MAIL_OK"));
        assertEquals("findac01@mail.test", p.server.last("Retrieve/CheckAccount").getString("email"));
        // The button stays disabled after the mail went out, so the same request cannot be sent
        // again from this screen.
        assertFalse(Player.view("btn_bind_user").isEnabled());
    }

    @Test
    public void userCentreShowsTheEntriesTheLoginTypeAllows() throws Exception {
        start();
        String openid = guest();
        cmd("openUserCenter");
        // For a guest, check_info is queried by openid; for an account user further down it is
        // queried by account name.
        assertEquals(openid, p.server.last("Register/check_info").getString("openid"));
        // Guest: info, bind and bind tips shown; password change and mail security hidden.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), shown(ENTRIES));
        tap("mch_tv_login_close");
        cmd("logOut");
        register("center01");
        cmd("openUserCenter");
        assertEquals("center01", p.server.last("Register/check_info").getString("account"));
        // Account user: the bind entries hidden, password change and mail security shown.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), shown(ENTRIES));
        tap("account_change_pwd"); // no mail bound yet
        assertToast(str("NO_BIND_MAIL"));
    }

    @Test
    public void accountInfoShowsTheRowsAndLogsOut() throws Exception {
        start();
        register("info0001");
        bindMail("info0001@mail.test", true);
        tap("account_info");
        // Hidden rows become "-" so the expected list keeps one slot per row, in screen order.
        List<String> values = Player.find("text_value").stream()
                .map(v -> v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-").collect(Collectors.toList());
        // The bound mail is masked to the first two and last three characters of its local part:
        // "info0001" becomes "in***001".
        assertEquals(Arrays.asList("info0001", p.server.openid("info0001"), str("SAFE"), "-", "in***001@mail.test"), values);
        assertEquals(View.VISIBLE, Player.find("show_image_user").get(3).getVisibility());
        tap("btn_logout");
        assertEquals(LOGIN_OUT, lastJs());
        assertFalse(FentezoApiFactory.getInstance().isLoggedIn());
    }

    @Test
    public void bindMailThenChangePasswordThenTheNewPasswordLogsIn() throws Exception {
        start();
        register("chpw0001");
        bindMail("chpw0001@mail.test", true);
        JSONObject send = p.server.last("Retrieve/SendCode");
        // Binding sends send_type 2 together with register_type 1 for an account user.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(send.getInt("send_type"), send.getInt("register_type")));
        assertEquals(p.server.openid("chpw0001"), p.server.last("Retrieve/hcretrieve").getString("openid"));
        assertToast(str("USER_BIND_MAIL_SUCC"));
        assertEquals(Arrays.asList(View.GONE), shown("account_sec")); // back on the user centre, the mail is bound
        tap("account_change_pwd");
        assertEquals(str("TITLE_USER_CHANAGE_PWD"), text("DLG_TITLE"));
        // Same masking as on the info screen: "chpw0001" gives "ch***001".
        assertEquals("ch***001@mail.test", text("text_show_mail"));
        tap("btn_send_checkcode");
        send = p.server.last("Retrieve/SendCode");
        assertEquals(Arrays.asList(1, "chpw0001", "chpw0001@mail.test"),
                Arrays.asList(send.getInt("send_type"), send.getString("account"), send.getString("email")));
        changePasswordAndLogIn("chpw0001", "chpw0001@mail.test", "secret2");
    }

    @Test
    public void passwordChangedAsTheScreenClosesStillLogsOut() throws Exception {
        start();
        register("chpw0002");
        bindMail("chpw0002@mail.test", true);
        tap("account_change_pwd", "btn_send_checkcode");
        fill("edit_mail_check_code", p.server.mailCode("chpw0002@mail.test"), "edt_mc_platform_register_password", "secret2",
                "edt_mc_platform_register_password2", "secret2");
        p.newToasts();
        synchronized (p.server) { // the server answers once the screen has closed
            Player.view("btn_mc_platform_register").performClick();
            p.closeScreen();
        }
        // settle lets the held-back reply be handled after the screen is gone; the test still
        // expects the success toast and the logout callback.
        p.settle();
        assertToast(str("USER_CHANGE_PWD_SUCC"));
        assertEquals(LOGIN_OUT, lastJs());
    }

    @Test
    public void bindGuestToAccountWithTheFieldRules() throws Exception {
        start();
        String openid = guest();
        cmd("openUserCenter");
        tap("account_bind", "btn_bind_account");
        fill("edt_mc_platform_register_account", "ab");
        tap("btn_bind_user");
        // A two-letter account is refused on length before the password pair is compared.
        assertToast(str("reg_acc_wrong_length"));
        fill("edt_mc_platform_register_account", "bindac01", "edt_mc_platform_register_password2", "secret9",
                "edt_mc_platform_register_password", "secret1");
        tap("btn_bind_user");
        assertToast(str("reg_pwd_check_no_same"));
        fill("edt_mc_platform_register_password2", "secret1"); // the confirm fixed: the password counts as valid again
        tap("btn_bind_user");
        // Binding a guest posts positive_official with the guest's openid; a success dialog
        // follows, and its ok logs the session out.
        assertEquals(openid, p.server.last("Register/positive_official").getString("openid"));
        assertEquals(str("YK_BIND_SUCC"), text("dialog_message"));
        tap("ok");
        assertEquals(LOGIN_OUT, lastJs());
        tap("btn_mc_user_login"); // back on the chooser
        fill("edt_mc_platform_login_account", "bindac01", "edt_mc_platform_login_password", "secret1");
        tap("btn_mc_login");
        assertEquals(platId("bindac01"), lastJs());
    }

    @Test
    public void bindGuestToGoogleThenANewGuestToFacebook() throws Exception {
        start();
        String[] buttons = {"btn_bind_gp", "btn_bind_fb"};
        // Register types paired by index with the buttons: 4 for Google, 3 for Facebook.
        int[] types = {4, 3};
        for (int i = 0; i < 2; i++) {
            // delAccount before each pass makes the second pass register a new guest instead of
            // reusing the one just bound.
            cmd("delAccount");
            String openid = guest();
            cmd("openUserCenter");
            tap("account_bind", buttons[i]);
            JSONObject bind = p.server.last("Register/positive_party");
            assertEquals(Arrays.asList(openid, types[i]), Arrays.asList(bind.getString("openid"), bind.getInt("register_type")));
            assertEquals(str("YK_BIND_SUCC"), text("dialog_message"));
            tap("ok");
            assertEquals(LOGIN_OUT, lastJs());
            tap("mch_tv_login_close");
        }
    }

    @Test
    public void logOutThenDelAccountRegistersANewGuest() throws Exception {
        start();
        cmd("delAccount");
        String openid = guest();
        cmd("logOut");
        assertEquals(LOGIN_OUT, lastJs());
        assertFalse(FentezoApiFactory.getInstance().isLoggedIn());
        long registers = registers();
        assertEquals(openid, guest()); // the stored guest logs in again
        // Logging out keeps the stored guest, so logging in as guest again registers nothing new.
        assertEquals(registers, registers());
        Player.js().clear();
        cmd("delAccount");
        // delAccount on a logged-in guest emits only the logout callback.
        assertEquals(Arrays.asList(LOGIN_OUT), Player.js());
        assertNotEquals(openid, guest());
        assertEquals(registers + 1, registers());
    }

    @Test
    public void wrongCodesAndUnknownMailsAreRefusedWithTheServersMsg() throws Exception {
        start();
        register("errmail1");
        bindMail("errmail1@mail.test", false);
        assertToast("wrong code");
        assertFalse(Player.find("btn_bind_user").isEmpty()); // still on the bind-mail screen
        recovery();
        tap("btn_find_pwd");
        fill("edt_account", "errmail1", "edt_email", "errmail1@mail.test"); // never bound
        tap("btn_send_checkcode");
        assertToast("this mail is not bound to the account");
        // A refused send starts no countdown: the button stays enabled and reads SEND_CODE.
        assertTrue(Player.view("btn_send_checkcode").isEnabled());
        assertEquals(str("SEND_CODE"), text("btn_send_checkcode"));
        tap("btn_mc_platform_goback", "btn_find_account");
        fill("edt_mc_platform_register_account", "nobody@mail.test");
        tap("btn_bind_user");
        assertToast("no account is bound to this mail");
        assertTrue(Player.view("btn_bind_user").isEnabled());
        // The find-account button also returns to enabled with its BTN_OK text after the refusal.
        assertEquals(str("BTN_OK"), text("btn_bind_user"));
    }
}
