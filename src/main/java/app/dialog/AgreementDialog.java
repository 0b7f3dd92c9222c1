/*
 * Shows a non-cancelable fragment dialog that loads the page from FentezoSettings.getUserPrivacyUrl
 * into a WebView built at runtime, with agree and disagree buttons. AgreementDialogLauncher adds
 * the dialog through a FragmentTransaction. onCreateView resolves layout and view ids by name
 * through InflaterUtils, derives a lang query value from the SDK language, and loads the URL
 * unless the server is marked offline. Agreeing stores and reports the acceptance, finishes the
 * TransparencyActivity and passes code 1 to the code callback. Declining or pressing back
 * dismisses this dialog and opens an exit dialog whose buttons either end the process or start
 * login again.
 */
package app.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import handler.ActivityResultHandler;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import googlepay.FentezoApiFactory;
import googlepay.FentezoSettings;
import app.util.InflaterUtils;
import app.util.Logger;

public class AgreementDialog extends BaseDialog {
    /**
     * Read in onCreateView from the argument key "callblackType", spelled exactly as it is there;
     * 0 when absent.
     */
    private int callbackType = 0;
    /**
     * True until the first page finishes loading. After that, link clicks open an external
     * ACTION_VIEW intent instead of navigating inside the WebView.
     */
    private boolean allowInAppNavigation = true;

    public static class AgreementDialogLauncher {

        /**
         * The same Bundle instance becomes the arguments of every dialog this launcher creates.
         */
        private final Bundle args = new Bundle();

        private AgreementDialog createDialog(Context context) {
            AgreementDialog dialog = new AgreementDialog();
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Returns null without showing anything when manager is null. Otherwise it adds the dialog
         * under the tag "AgreementDialog" and commits with commitAllowingStateLoss, which does not
         * throw if the activity state was already saved.
         */
        public AgreementDialog show(Context context, FragmentManager manager) {
            if (manager == null) {
                Logger.error("AgreementDialog",
                             "show error : fragment manager is null.");
                return null;
            }
            AgreementDialog dialog = createDialog(context);
            Logger.debug("AgreementDialog",
                         "show PlatformLoginDialog.");
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "AgreementDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * WebView that keeps a link to its dialog and tolerates WebView-related exceptions from
     * setOverScrollMode.
     */
    public static class AgreementWebView extends WebView {
        private AgreementDialog dialog = null;

        public AgreementWebView(Context context) {
            super(context);
        }


        public void setDlg(AgreementDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void setOverScrollMode(int overScrollMode) {
            try {
                super.setOverScrollMode(overScrollMode);
            } catch (Exception e) {
                // Matching ignores case. An exception with a null message is rethrown, like any
                // exception whose message does not mention webview.
                if (e.getMessage() != null && e.getMessage().toLowerCase().contains("webview")) {
                    // Failures that mention the WebView are only logged
                    e.printStackTrace();
                } else {
                    throw e;
                }
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private Button agreeButton;

    /**
     * Clears the host activity's dialogs, then shows a non-cancelable exit dialog. The left button
     * finishes the current SDK activity and ends the process. The right button dismisses the exit
     * dialog and asks FentezoApiFactory to show login again.
     */
    private void showDisagreeDialog() {

        // Both callers run this right after dismissAllowingStateLoss, so it relies on
        // getActivity() still returning the TransparencyActivity at that point.
        TransparencyActivity transparencyActivity = getTransparencyActivity();
        transparencyActivity.clearDialogs();

        // The left button carries the exit label and the right button the agree label. Pressing
        // back on the exit dialog runs the right listener, so back also restarts login.
        disagreeDialog = DialogUtils.createExitDialog(transparencyActivity,
                                                      "",
                                                      getStringResource("alert_greement_content"),
                                                      getStringResource("btn_alert_nogreement_exit"),
                                                      getStringResource("btn_alert_agreemnt"),
                                                      new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              // System.exit(0) ends the whole process right after
                                                              // the activity finish is requested, so no code after
                                                              // it runs.
                                                              FentezoApiFactory.getInstance().getCurrentActivity().finish();
                                                              System.exit(0);
                                                          }
                                                      },
                                                      new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              // Clearing the field leaves a second click harmless
                                                              // and lets a later showDisagreeDialog start from
                                                              // null.
                                                              if (disagreeDialog != null) {
                                                                  disagreeDialog.dismiss();
                                                                  disagreeDialog = null;
                                                              }
                                                              // showRelogin gets the factory's current activity,
                                                              // not this fragment's context.
                                                              FentezoApiFactory.getInstance().showRelogin(FentezoApiFactory.getInstance().getCurrentActivity());
                                                          }
                                                      }
        );

        disagreeDialog.setCancelable(false);
        disagreeDialog.show();
    }

    /**
     * Exit dialog currently shown by showDisagreeDialog, or null once its right button has
     * dismissed it.
     */
    Dialog disagreeDialog = null;

    /**
     * Replaces BaseDialog's sizing. In landscape (width >= height) the width is 0.87962963 of the
     * screen height and the height comes from the dimen agreement_dlg_height2. In portrait the
     * width is 0.92962963 of the screen width and the height comes from agreement_dlg_height. E.g.
     * a 1080x1920 portrait screen gives (int)(1080*0.92962963) = 1004 px, and a 1920x1080
     * landscape screen gives 950 px.
     */
    @Override
    protected void applyWindowSize() {
        Window window = getDialog().getWindow();
        WindowManager manager = window.getWindowManager();
        Point screen = new Point();
        manager.getDefaultDisplay().getSize(screen);
        int width = screen.x;
        int height = screen.y;

        if (width >= height) {
            window.getAttributes().width = (int) (height * 0.87962963);
            // Dimension ids and their pixel values both come from this fragment's context.
            Resources resource = context.getResources();
            int dimId = InflaterUtils.getResId(context, "dimen", "agreement_dlg_height2");
            window.getAttributes().height = resource.getDimensionPixelSize(dimId);

        } else {
            window.getAttributes().width = (int) (width * 0.92962963);
            Resources resource = context.getResources();
            int dimId = InflaterUtils.getResId(context, "dimen", "agreement_dlg_height");
            window.getAttributes().height = resource.getDimensionPixelSize(dimId);
        }
        Logger.warn("AgreementDialog",
                    "window size:(" + width + "," + height + ")");
        Logger.warn("AgreementDialog",
                    "dialog size:("
                    + window.getAttributes().width
                    + ","
                    + window.getAttributes().height
                    + ")");
        // Logging happens before gravity is set; it reports the values just assigned to the window
        // attributes.
        window.setGravity(Gravity.CENTER);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId = InflaterUtils.getResId(context, "layout", "dialog_fentezo_agreement");

        View view = inflater.inflate(layoutId, container, false);

        // Sets the factory's resume-login flag; only the agree handler sets it back to false.
        FentezoApiFactory.getInstance().setResumeLogin(true);

        callbackType = getArguments().getInt("callblackType", 0);

        int webViewFrameId = InflaterUtils.getResId(context, "id", "webview_frame");

        LinearLayout webFrame = (LinearLayout) view.findViewById(webViewFrameId);

        // The WebView is built in code, fills webview_frame, and setDlg links it back to this
        // dialog.
        AgreementWebView _webView = new AgreementWebView(this.context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        _webView.setLayoutParams(lp);

        webFrame.addView(_webView);
        _webView.setDlg(this);

        _webView.getSettings().setAllowFileAccess(true);
        _webView.getSettings().setAllowContentAccess(true);


        // Maps any tag containing "-hant", or exactly "zh-hk", to zh-TW, and plain "zh" to zh-CN,
        // case-insensitively. E.g. "zh-Hant-TW" becomes zh-TW, "ZH" becomes zh-CN, and "en-US"
        // passes through unchanged. getLanguage must return non-null here because toLowerCase is
        // called on the result.
        String maybeLang = FentezoApiFactory.getInstance().getLanguage();

        String lower_lang = maybeLang.toLowerCase();

        if (lower_lang.contains("-hant") || lower_lang.equals("zh-hk")) {
            maybeLang = "zh-TW";
        } else if (lower_lang.equals("zh")) {
            maybeLang = "zh-CN";
        }

        String my_url = FentezoSettings.getInstance().getUserPrivacyUrl(this.context);
        // The value is appended after "?lang=" as is, so the settings URL must not already carry a
        // query string.
        my_url += "?lang=" + maybeLang;
        Log.d("AgreementDialog", "onCreateView: my_url:" + my_url);

        // Until the first onPageFinished, clicked links load inside the WebView. After it, each
        // link is handed to another app through ACTION_VIEW and the WebView stays on its page.
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (allowInAppNavigation) {
                    view.loadUrl(url);
                    return false;
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is never set back, so in-dialog navigation is limited to what happens
                // before the first finished page.
                allowInAppNavigation = false;
            }
        });

        // When the server is marked offline, the bundled asset service_agreement.html is read line
        // by line into content, with lines joined without separators. An IOException keeps
        // whatever was read so far, and the result is logged and shown in the WebView.
        if (FentezoSettings.getInstance().isServerOffline(this.context)) {
            String content = "";
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(getResources().getAssets().open("service_agreement.html")))) {
                String line = "";
                while ((line = bf.readLine()) != null) {
                    content += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("AgreementDialog", "onCreateView content: " + content);
            _webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        } else {
            _webView.loadUrl(my_url);
        }


        Button btn_nogreement = view.findViewById(InflaterUtils.getResId(this.context, "id", "btn_nogreement"));
        // Declining dismisses this dialog before opening the exit dialog, so only one of the two
        // is visible.
        btn_nogreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                showDisagreeDialog();
            }
        });

        agreeButton = view.findViewById(InflaterUtils.getResId(this.context, "id", "btn_greement"));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is saved and reported through ActivityResultHandler before the host
                // activity finishes. The code callback, when one is registered, then receives 1.
                FentezoApiFactory.getInstance().setResumeLogin(false);
                ActivityResultHandler.getInstance().setAgreementAccepted(context, true);

                ActivityResultHandler.getInstance().onAgreementAccepted(context);

                getTransparencyActivity().finish();

                if (FentezoApiFactory.getInstance().getCodeCallback() != null) {
                    FentezoApiFactory.getInstance().getCodeCallback().onCode(1);
                }

            }
        });

        // Non-cancelable, so back does not close the dialog by itself; the key listener below
        // handles back instead.
        setCancelable(false);
        Dialog dialog = this.getDialog();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts only on key-up, so one press triggers once. Back behaves exactly like the
                // disagree button.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    showDisagreeDialog();

                    return true;
                }
                return false;
            }
        });

        return view;
    }
}
