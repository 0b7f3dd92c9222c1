package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import sdkserver.SdkServerStub;

/**
 * Plays the game script's part (commands to NativeBridge) and the player's part (taps, typing,
 * back, screenshots) against the real SDK under Robolectric; used by GameConsole and the tests.
 */
public class Player {
    public AppActivity activity;
    public SdkServerStub server;
    /** Intents for other apps (browser, store) that the SDK started. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<?>> launched = new ArrayList<>();
    private int toastsSeen;

    /** Starts the SDK's server stand-in at the settings' gameurl, then the game's activity. */
    public static Player start() throws Exception {
        Player p = new Player();
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("hcplaysettings.json");
        JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        int port = java.net.URI.create(settings.getString("gameurl")).getPort();
        p.server = SdkServerStub.start(port, settings.getString("access_key"));
        // An installed app is signed; Robolectric's package has no signing info of its own.
        PackageInfo pkg = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        pkg.signingInfo = new SigningInfo();
        shadowOf(pkg.signingInfo).setSignatures(new Signature[] {new Signature("0123456789abcdef")});
        p.activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        return p;
    }

    /** The game's usual start: startApp, sdkInit, and the agreement accepted where it shows. */
    public static Player consented() throws Exception {
        Player p = start();
        p.call("{\"cmd\":\"startApp\",\"viewScaleX\":1.5,\"viewScaleY\":1.5}");
        p.call("{\"cmd\":\"sdkInit\"}");
        if (!find("btn_greement").isEmpty()) {
            p.click("btn_greement");
        }
        return p;
    }

    /** Ends the SDK's screen, which is static, so that the next test starts it afresh. */
    public void closeScreen() {
        if (TransparencyActivity.instance != null) {
            TransparencyActivity.instance.finish();
            settle();
        }
    }

    /** Sends one command as the game script does and lets the SDK run; returns the answer. */
    public String call(String json) {
        String answer = NativeBridge.callFunc(json);
        settle();
        return answer;
    }

    /** Runs the main looper until the SDK's posts and requests have gone quiet. */
    public void settle() {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 6; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            int before = server.received.size();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            quiet = busy || server.received.size() != before || playAndroid() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays Android's part for what the SDK started: launches its own activities, answers the
     * Google sign-in stand-in's intent, keeps other apps' intents, and ends finished activities.
     */
    private boolean playAndroid() {
        boolean acted = false;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; acted = true) {
            if (GoogleSignIn.ACTION_SIGN_IN.equals(intent.getAction())) {
                shadowOf(TransparencyActivity.instance).receiveResult(intent, Activity.RESULT_OK, intent);
            } else if (intent.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    launched.add(Robolectric.buildActivity(cls, intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                outside.add(intent);
                System.out.println("INTENT> " + intent.getAction() + " " + intent.getDataString());
            }
        }
        for (ActivityController<?> c : new ArrayList<>(launched)) {
            if (c.get().isFinishing()) {
                launched.remove(c);
                c.pause().stop().destroy();
                acted = true;
            }
        }
        return acted;
    }

    /** Turns the device: the system makes the SDK's screen anew from its saved state. */
    public void rotate() {
        for (ActivityController<?> c : launched) {
            if (c.get() == TransparencyActivity.instance) {
                c.recreate();
                break;
            }
        }
        settle();
    }

    /** Lets the SDK's clock run on (countdowns, timers). */
    public void waitSeconds(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        settle();
    }

    /** The screen on top: the window of the highest type (dialog or popup, activity), last added first. */
    public static View top() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field viewsField = global.getDeclaredField("mViews");
            Field paramsField = global.getDeclaredField("mParams");
            viewsField.setAccessible(true);
            paramsField.setAccessible(true);
            List<?> views = (List<?>) viewsField.get(instance);
            List<?> params = (List<?>) paramsField.get(instance);
            int best = -1;
            for (int i = 0; i < views.size(); i++) {
                if (best < 0 || rank(((WindowManager.LayoutParams) params.get(i)).type)
                        >= rank(((WindowManager.LayoutParams) params.get(best)).type)) {
                    best = i;
                }
            }
            return (View) views.get(best);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A popup (a sub-window) stacks with its dialog: a dialog opened later covers it. */
    private static int rank(int type) {
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                ? WindowManager.LayoutParams.TYPE_APPLICATION : type;
    }

    /** The views on top with this id name, in layout order. */
    public static List<View> find(String idName) {
        List<View> found = new ArrayList<>();
        View root = top();
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id && id != 0) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, found);
            }
        }
    }

    public static View view(String idName) {
        List<View> found = find(idName);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no view " + idName + " on the screen on top");
        }
        return found.get(0);
    }

    /** Taps the n-th view with this id name on the screen on top (a list row goes to its list). */
    public void click(String idName, int n) {
        View v = find(idName).get(n);
        View row = v; // a tap on a plain view inside a list row picks the row
        while (!row.isClickable() && row.getParent() instanceof ViewGroup && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        v = row.getParent() instanceof AdapterView ? row : v;
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        settle();
    }

    public void click(String idName) {
        click(idName, 0);
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle();
    }

    public void back() {
        View root = top();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Saves a PNG of the screen on top. */
    public void shot(String file) throws Exception {
        View root = top();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the SDK has sent to the game script so far. */
    public static List<String> js() {
        return CocosJavascriptJavaBridge.evaluated;
    }

    /** The toast shown since the last call, if any. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            texts.add(ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }
}
