/*
 * Shows a WebView for the URL passed in the "urlkey" intent extra. http(s) links load in place
 * behind a progress dialog. Other schemes open an external app, falling back to a Play Store
 * search for the scheme name. File-picker requests from the page go out through
 * `startActivityForResult`, and the chosen URIs come back to the page in `onActivityResult`. The
 * on-screen back button closes the activity when the view shows the start URL and otherwise steps
 * back in history. Pause and resume are forwarded to SDKWrapper.
 */
package com.manager.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.cocos.game.BridgeUtil;
import com.cocos.service.SDKWrapper;

import res.Ids;
import res.Layouts;

public class WebviewActivity extends Activity implements View.OnClickListener {
    /**
     * The first URL loaded; `onClick` compares the current URL with it to decide between closing
     * and going back.
     */
    String _sourceUrl = "";
    private WebView webView;
    private static final int FILE_CHOOSER_REQUEST_CODE = 100;
    private ValueCallback<Uri> mOldFilePathCallback;
    /**
     * The page's pending file-chooser request; it must receive exactly one `onReceiveValue` call
     * and is then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    private void initView(String url) {
        webView = findViewById(Ids.webView);
        //设置WebView属性
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Cached content is used whenever present, even if stale, and the network is used only on
        // a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    // Completes any earlier unanswered request with null so the page is not left
                    // waiting before the new one replaces it.
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                } catch (Exception e) {
                    mFilePathCallback = null;
                    // Returning false tells the WebView no chooser was shown; the field is cleared
                    // so a later result is not sent to it.
                    return false;
                }
                return true;
            }
        });

        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BridgeUtil.log("url: " + url);
                // 让WebView处理http(s)协议
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                    showProgress("Connecting,Please Wait...");
                    return true;
                }
                try {
                    //任何协议都跳转本地应用
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                } catch(Exception e){
                    //非正常协议，跳转GOOGLE_PLAY
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String googleplayUrl = String.format("http://play.google.com/store/search?q=%s&c=apps", url.split(":")[0]);
                    intent.setData(Uri.parse(googleplayUrl));
                    // Targets the Play Store app; if it is absent, the catch below opens the same
                    // search URL with any viewer.
                    intent.setPackage("com.android.vending");
                    try{
                        startActivity(intent);
                    } catch (Exception ee){
                        Uri storeUri = Uri.parse(googleplayUrl);
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUri);
                        startActivity(storeIntent);
                    }
                    return true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress("Connecting,Please Wait...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgress();
            }

        });
        BridgeUtil.log("webview url =" + url);
        _sourceUrl = url;
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri[] uris = null;
                // Multiple selections arrive in ClipData and a single one in the data string; if
                // neither is set, `uris` stays null.
                String dataString = data.getDataString();
                if (data.getClipData() != null) {
                    final int numFiles = data.getClipData().getItemCount();
                    uris = new Uri[numFiles];
                    for (int i = 0; i < numFiles; i++) {
                        uris[i] = data.getClipData().getItemAt(i).getUri();
                    }
                } else if (dataString != null) {
                    uris = new Uri[] { Uri.parse(dataString) };
                }

                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(uris);
                    mFilePathCallback = null;
                }else if(mOldFilePathCallback != null){
                    // Single-URI callback gets only the first choice, or null when nothing was
                    // returned.
                    mOldFilePathCallback.onReceiveValue(uris == null ? null:uris[0]);
                    mOldFilePathCallback = null;
                }
            }else{
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }else if(mOldFilePathCallback != null){
                    mOldFilePathCallback.onReceiveValue(null);
                    mOldFilePathCallback = null;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.closeButton) {
            finish();
            return;
        }
        if (v.getId() == Ids.backButton) {
            if (webView != null) {
                String url = webView.getUrl();
                BridgeUtil.log(String.format("curUrl = %s sourceUrl = %s", url, _sourceUrl));
                // On the start URL, back closes the screen; elsewhere it steps back, and does
                // nothing if there is no history.
                if (_sourceUrl.equals(url)) {
                    finish();
                } else {
                    if (webView.canGoBack())
                        webView.goBack();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Layouts.init(this);
        Ids.init(this);
        setContentView(Layouts.webviewLayout);
        // The "urlkey" extra must be present; the view is set up before the buttons are wired.
        initView(getIntent().getExtras().getString("urlkey"));
        ImageButton b1 = findViewById(Ids.closeButton);
        b1.setOnClickListener(this);
        b1 = findViewById(Ids.backButton);
        b1.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onDestroy() {
        // History and child views are cleared before `destroy`, and the field is nulled so later
        // back handling skips the dead view.
        if (webView != null) {
            //清除历史记录
            webView.clearHistory();
            //移除WebView上的所有的子view
            webView.removeAllViews();
            //销毁内部的 WebView.
            webView.destroy();

            webView = null;
        }
        removeProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != webView) {
                //返回键退回
                if (webView.canGoBack()) {
                    BridgeUtil.log("webview back");
                    webView.goBack();
                }
                // Back is consumed even with no history, so while the view exists the hardware key
                // never closes the activity; only the close or back buttons do.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    final String _waitStr = "Connecting,Please Wait...";
    ProgressDialog dialog;

    public void showProgress(String message) {
        if (null == dialog) {
            // Created once, not cancelable by the user, and reused; only `onPageFinished` hides
            // it.
            dialog = new ProgressDialog(this, 0);
            dialog.setCancelable(false);
        }
        // An already visible dialog just gets its text updated, so repeated page starts do not
        // stack dialogs.
        if (dialog.isShowing()) {
            dialog.setMessage(message);
        } else {
            dialog.setMessage(message);
            dialog.show();
        }
    }

    public void removeProgress() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
