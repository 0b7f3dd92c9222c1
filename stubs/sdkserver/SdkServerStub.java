/*
 * Stand-in for the SDK's own account and pay server (a sign-in and billing service, not rebuilt).
 * It listens on 127.0.0.1, reads the request envelope {fgame_id, data, sign} (data: Base64 of the
 * 12-byte IV, the AES-GCM text and tag, then "version:N"; keyed by the app's stored key), checks the
 * sign, keeps what it is sent in memory and answers each /hcsdk/ endpoint from the request's own
 * fields. A mail code it "sends" is printed. It also takes the error reports at client-log/new and
 * serves plain pages for the agreement, register and FAQ links.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkServerStub {
    /** The app's stored key (EncryptedStore's default value). */
    public static final String APP_KEY = "APP_KEY_PLACEHOLDER_32BYTES_0000";

    private static SdkServerStub running;

    /** What the server was sent, in order. */
    public final List<Received> received = new ArrayList<>();
    /** The pay records uploaded to Paycheck/client_log. */
    public final List<JSONObject> payRecords = new ArrayList<>();

    private final String accessKey;
    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>(); // by account
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 10001;

    public static class Received {
        public final String path;
        public final JSONObject params;

        Received(String path, JSONObject params) {
            this.path = path;
            this.params = params;
        }
    }

    private static class User {
        String openid, account, password, token, email = "";
        int type;
    }

    /** Starts the server once on the port of the settings' gameurl, or hands back the running one. */
    public static synchronized SdkServerStub start(int port, String accessKey) throws IOException {
        if (running == null) {
            running = new SdkServerStub(port, accessKey);
        }
        return running;
    }

    private SdkServerStub(int port, String accessKey) throws IOException {
        this.accessKey = accessKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The last request sent to a path ending with the given endpoint, or null. */
    public synchronized JSONObject last(String endpoint) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.endsWith(endpoint)) {
                return received.get(i).params;
            }
        }
        return null;
    }

    /** The last mail code "sent" to this address, or null. */
    public synchronized String mailCode(String email) {
        return mailCodes.get(email);
    }

    /** The openid the server gave the user with this account, or null. */
    public synchronized String openid(String account) {
        User user = users.get(account);
        return user == null ? null : user.openid;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        String answer;
        String type = "application/json";
        try {
            synchronized (this) {
                if (path.startsWith("/hcsdk/")) {
                    answer = api(path.substring("/hcsdk/".length()), body).toString();
                } else if (path.endsWith("client-log/new")) {
                    received.add(new Received(path, form(body)));
                    System.out.println("SERVER< " + path + " " + received.get(received.size() - 1).params);
                    answer = "{\"code\":0}";
                } else {
                    type = "text/html";
                    answer = "<html><body><h3>" + path.substring(1) + "</h3><p>Page of the SDK's server stand-in.</p></body></html>";
                }
            }
        } catch (Exception e) {
            answer = "{\"state\":0,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject api(String endpoint, String body) throws Exception {
        JSONObject envelope = new JSONObject(body);
        String data = envelope.getString("data");
        String plain = decrypt(data.substring(0, data.lastIndexOf("version:")));
        if (plain.startsWith("[")) {
            if (!md5(plain).equalsIgnoreCase(envelope.getString("sign"))) {
                return fail(0, "bad sign");
            }
            JSONArray records = new JSONArray(plain);
            received.add(new Received(endpoint, new JSONObject().put("records", records)));
            System.out.println("SERVER< " + endpoint + " " + records.length() + " records");
            for (int i = 0; i < records.length(); i++) {
                payRecords.add(records.getJSONObject(i));
            }
            return ok();
        }
        JSONObject p = new JSONObject(plain);
        received.add(new Received(endpoint, p));
        System.out.println("SERVER< " + endpoint);
        if (!sign(p).equalsIgnoreCase(envelope.getString("sign"))) {
            return fail(0, "bad sign");
        }
        User user;
        switch (endpoint) {
            case "Register/hcregister":
                if (users.containsKey(p.optString("account"))) {
                    return fail(2, "account already exists");
                }
                user = newUser(p.getString("account"), p.optString("password"), p.optInt("register_type"));
                return ok().put("openid", user.openid).put("token", user.token);
            case "Login/hclogin":
                return login(p);
            case "Register/positive_official":
                user = byOpenid(p.optString("openid"));
                if (user == null) {
                    return fail(0, "no such user");
                }
                if (users.containsKey(p.optString("account"))) {
                    return fail(2, "account already exists");
                }
                users.remove(user.account);
                user.account = p.getString("account");
                user.password = p.optString("new_password");
                user.type = 1;
                users.put(user.account, user);
                return ok();
            case "Register/positive_party":
                user = byOpenid(p.optString("openid"));
                if (user == null) {
                    return fail(0, "no such user");
                }
                users.remove(user.account);
                user.account = p.getString("account");
                user.type = p.optInt("register_type");
                users.put(user.account, user);
                return ok();
            case "Register/check_info":
                user = loggedIn(p);
                if (user == null) {
                    return fail(6, "token invalid");
                }
                return ok().put("info", new JSONObject().put("email", user.email).put("account_id", user.openid));
            case "Retrieve/SendCode":
                if (p.optInt("send_type") == 1) {
                    user = users.get(p.optString("account"));
                    if (user == null || !user.email.equals(p.optString("email"))) {
                        return fail(7, "this mail is not bound to the account");
                    }
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                mailCodes.put(p.getString("email"), code);
                System.out.println("MAIL to " + p.getString("email") + ": code " + code);
                return ok();
            case "Retrieve/Reset":
                user = users.get(p.optString("account"));
                if (user == null || !codeMatches(p)) {
                    return fail(0, "wrong code");
                }
                user.password = p.optString("NewPassword");
                return ok();
            case "Retrieve/hcretrieve":
                user = byOpenid(p.optString("openid"));
                if (user == null || !codeMatches(p)) {
                    return fail(0, "wrong code");
                }
                user.email = p.getString("email");
                return ok();
            case "Retrieve/CheckAccount":
                List<String> found = new ArrayList<>();
                for (User u : users.values()) {
                    if (u.email.equals(p.optString("email"))) {
                        found.add(u.account);
                    }
                }
                if (found.isEmpty()) {
                    return fail(7, "no account is bound to this mail");
                }
                System.out.println("MAIL to " + p.getString("email") + ": accounts " + found);
                return ok();
            case "Login/facility2":
                return ok();
            case "Paycheck/generate":
                if (loggedIn(p) == null) {
                    return fail(6, "token invalid");
                }
                String orderId = "SO" + (nextId++);
                orders.put(orderId, p);
                return ok().put("order_id", orderId);
            case "Paycheck/google_pay":
                JSONObject order = orders.get(p.optString("order_id"));
                if (order == null) {
                    return fail(0, "no such order");
                }
                order.put("paid", p.optString("purchase_data"));
                return ok();
            default:
                return fail(0, "unknown endpoint " + endpoint);
        }
    }

    private JSONObject login(JSONObject p) throws Exception {
        int type = p.optInt("register_type");
        User user = users.get(p.optString("account"));
        if ((type == 3 || type == 4) && !p.optString("third_token").isEmpty()) {
            boolean first = user == null;
            if (first) {
                user = newUser(p.getString("account"), "", type);
            }
            return session(user).put("flogin", first ? 1 : 0);
        }
        if (type == 2 && user == null) {
            user = byOpenid(p.optString("openid"));
            if (user == null) {
                return fail(2, "guest not found");
            }
        }
        if (user == null) {
            return fail(0, "account does not exist");
        }
        if (p.has("password") ? !p.getString("password").equals(user.password)
                : !p.optString("token").equals(user.token)) {
            return p.has("password") ? fail(0, "wrong password") : fail(6, "token invalid");
        }
        return session(user);
    }

    private JSONObject session(User user) throws Exception {
        user.token = Long.toHexString(random.nextLong());
        return ok().put("openid", user.openid).put("token", user.token)
                .put("userType", user.type).put("account", user.account);
    }

    private User newUser(String account, String password, int type) {
        User user = new User();
        user.openid = String.valueOf(nextId++);
        user.account = account;
        user.password = password;
        user.type = type;
        user.token = Long.toHexString(random.nextLong());
        users.put(account, user);
        return user;
    }

    private User byOpenid(String openid) {
        for (User u : users.values()) {
            if (u.openid.equals(openid)) {
                return u;
            }
        }
        return null;
    }

    private User loggedIn(JSONObject p) {
        User user = byOpenid(p.optString("openid"));
        return user != null && user.token.equals(p.optString("token")) ? user : null;
    }

    private boolean codeMatches(JSONObject p) {
        String code = mailCodes.get(p.optString("email"));
        return code != null && code.equals(p.optString("ekey"));
    }

    private String sign(JSONObject p) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (java.util.Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            sorted.put(k, p.getString(k));
        }
        StringBuilder values = new StringBuilder();
        for (String v : sorted.values()) {
            values.append(v);
        }
        return md5(values.toString().trim() + accessKey);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("state", 1);
    }

    private static JSONObject fail(int state, String msg) throws Exception {
        return new JSONObject().put("state", state).put("msg", msg);
    }

    private static String decrypt(String data) throws Exception {
        byte[] all = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY.getBytes(), "AES"),
                new GCMParameterSpec(128, all, 0, 12));
        return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject form(String body) throws Exception {
        JSONObject p = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
