/*
 * Keeps one lazily created handler per process, holding the current activity, the Google Play
 * plugin made for it and the adjust token read from settings. setActivity must run first:
 * initialize posts with the stored activity, and until then payPlugin is null and the token
 * getters return an empty string. Activity results are offered to the plugin, then LoginManager,
 * then PayManager, stopping at the first that claims them.
 */
package handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import account2.SdkStartPost;
import app.login.LoginManager;
import app.util.AppSettings;
import app.util.GaidHelper;
import fentezo.core.SessionManager;
import googlepay.FentezoSettings;
import googlepay.GooglePayPlugin;
import googlepay.MCUtilsFactory;
import pay.manager.PayManager;

/**
 * Start-up after the privacy agreement, the Google Play plugin (pay and Google sign-in) and the
 * results that come back to TransparencyActivity.
 */
public class ActivityResultHandler {
    private static ActivityResultHandler instance;
    private Activity activity;
    private GooglePayPlugin payPlugin;
    private String adjust = "";

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized ActivityResultHandler getInstance() {
        if (instance == null) {
            instance = new ActivityResultHandler();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Each setActivity builds a fresh plugin bound to the new activity, replacing the earlier
        // one.
        this.payPlugin = new GooglePayPlugin(activity);
        this.adjust = FentezoSettings.getInstance().getAdjustToken(activity);
    }

    public boolean isReady() {
        return activity != null && AppSettings.getInstance().isPrivacyAgreed(activity);
    }

    public void setAgreementAccepted(Context context, boolean accepted) {
        AppSettings.getInstance().setPrivacyAgreed(context, accepted);
    }

    /**
     * context is ignored; resume runs on the activity stored by setActivity.
     */
    public void onAgreementAccepted(Context context) {
        resume(activity);
    }

    /** Start-up once the agreement is accepted: ad id, emulator flag, partner start report. */
    public void resume(Activity activity) {
        final MCUtilsFactory utils = MCUtilsFactory.getInstance();
        utils.setEmulator(utils.checkEmulator());
        GaidHelper.getInstance().fetchGaid(activity, new GaidHelper.GaidCallback() {
            @Override
            public void onGaidReceived(String gaid) {
                utils.setDeviceInfo(gaid);
                // initialize posts with the stored activity field, not the activity passed to
                // resume.
                initialize();
            }
        });
    }

    public void initialize() {
        new SdkStartPost().post(activity);
    }

    public GooglePayPlugin getPayHandler() {
        return payPlugin;
    }

    /**
     * Same object as getPayHandler: one plugin serves both pay and Google sign-in.
     */
    public GooglePayPlugin getGoogleSignIn() {
        return payPlugin;
    }

    public String getAdjust() {
        return adjust;
    }

    /**
     * getChannel and getToken both return the same adjust value as getAdjust.
     */
    public String getChannel() {
        return adjust;
    }

    public String getToken() {
        return adjust;
    }

    public String getUserId() {
        return SessionManager.getInstance().session.getUserId();
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePayPlugin plugin = getInstance().payPlugin;
        // A handler returning true consumes the result and the later ones are skipped; with no
        // plugin yet, results go straight to LoginManager.
        if (plugin != null && plugin.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (LoginManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
