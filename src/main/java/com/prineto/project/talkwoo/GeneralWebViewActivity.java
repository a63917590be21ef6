/*
 * Shows a web page in a WebView under a toolbar whose title follows the page title. The "url"
 * intent extra supplies the address, and the "added_param" list can ask for the stored user_id to
 * be appended as a query parameter. Pages run with JavaScript and DOM storage, without cache or
 * file access, and may open extra windows. The back key walks WebView history before leaving, and
 * any SSL error shows a dialog whose buttons both cancel the load and close the activity.
 */
package com.prineto.project.talkwoo;

import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.PrefsHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class GeneralWebViewActivity extends AppCompatActivity {

    /**
     * Null when the theme gives no support action bar, which is why onCreate checks it before use.
     */
    public ActionBar actionBar;

    /**
     * ButterKnife.bind in onCreate fills these three fields, and they are null before that call.
     */
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;

    @BindView(R.id.webView)
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_web_view_activity);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Uri.Builder uriBuilder = Uri.parse(getIntent().getStringExtra("url") + "?").buildUpon();

        // Each name in added_param selects a value to append. Only "user_id" is recognized, and
        // other names are ignored.
        List<String> addedParams = getIntent().getStringArrayListExtra("added_param");

        if (addedParams != null) {
            for (String param : addedParams) {
                if ("user_id".equals(param)) {
                    uriBuilder.appendQueryParameter( param, (String) PrefsHelper.get(this, "user_id", ""));
                }
            }
        }


        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        getApplicationContext().getCacheDir().getAbsolutePath();
        // LOAD_NO_CACHE fetches every resource from the network, so each visit shows current
        // server content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAllowFileAccess(false);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportMultipleWindows(true);

        webView.loadUrl(uriBuilder.build().toString());


        webView.setWebViewClient(new SslErrorWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The new window gets a fresh WebView handed back through the transport message.
                // Returning true tells WebView that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

                transport.setWebView(new WebView(view.getContext()));
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that are network URLs are skipped, so the toolbar keeps the last readable
                // page title.
                if (toolbar_title != null && title != null &&
                        !URLUtil.isNetworkUrl(title)
                ) {
                    toolbar_title.setText(title);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //If we can go back with history in the webview, return from history
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow calls onBackPressed directly, so it leaves the activity instead of stepping
        // back through page history as the back key does.
        onBackPressed();
        return true;
    }


    /**
     * An SSL error never proceeds, because both dialog buttons cancel the request and finish the
     * activity.
     */
    public class SslErrorWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {


            // No dialog is shown once the activity is already finishing.
            if (GeneralWebViewActivity.this.isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebViewActivity.this);
            String title = "SSL 憑證錯誤";
            String message = "SSL 憑證錯誤";
            // Codes not listed keep the generic message, and every message then gets the same
            // closing sentence.
            switch (error.getPrimaryError()) {
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
            }
            message += " The page cannot be loaded securely.";

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("確定", (dialog, which) -> cancelSslError(handler, dialog, which));

            builder.setNegativeButton("取消", (dialog, which) -> cancelSslError(handler, dialog, which));

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        private void cancelSslError(SslErrorHandler handler, DialogInterface dialog, int which) {
            handler.cancel();
            GeneralWebViewActivity.this.finish();
        }
    }
}
