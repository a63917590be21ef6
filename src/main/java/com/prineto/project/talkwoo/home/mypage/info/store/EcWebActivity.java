/*
 * Shows a web page in a WebView under a toolbar, for the URL passed in the "url" intent extra,
 * such as the product page that StoreEcFragment opens. onCreate binds the views, turns on
 * JavaScript and DOM storage, and installs the two nested clients. It then sets cookies for the
 * URL's host before loading the page, so the first request already carries them. The SSL client
 * stops any load that has a certificate error and explains it in a dialog, and the chrome client
 * copies the page title into the toolbar.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import app.common.PrefsHelper;

public class EcWebActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)         public Toolbar toolbar;
    @BindView(R.id.toolbar_title)   public TextView toolbar_title;
    @BindView(R.id.webView)         public WebView web_view;

    public Unbinder unbinder;

    /**
     * The back arrow closes the activity rather than going back in WebView history. setCookies
     * must run before loadUrl, or the first request goes out without the stored token.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_web_view_activity);
        unbinder = ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        String url = getIntent().getStringExtra("url");

        WebSettings setting = web_view.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptEnabled(true);

        web_view.setWebViewClient(new SslWebViewClient());
        web_view.setWebChromeClient(new EcWebChromeClient());

        setCookies(url);
        web_view.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed before unbind, because unbind sets web_view to null through the
        // generated binding.
        web_view.destroy();
        unbinder.unbind();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Cookies are keyed by the host parsed from url, so the URL's scheme and path don't matter.
     * The saved "jwt" preference goes in as webviewjwt, or an empty value when none is stored,
     * together with webviewos=Android.
     */
    public final void setCookies(String url){
        CookieManager cookieManager = CookieManager.getInstance();
        String domain = Uri.parse(url).getHost();
        String jwt = (String) PrefsHelper.get(this, "jwt", "");

        cookieManager.setCookie(domain, "webviewjwt="+jwt);
        cookieManager.setCookie(domain, "webviewos=Android");
        cookieManager.setCookie(domain, "Max-Age=3600");
    }

    public class SslWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abandon the load instead of continuing past the bad
            // certificate; the dialog only informs, and its single button just dismisses it.
            handler.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(EcWebActivity.this);

            String message = "SSL 憑證錯誤";
            // Only the primary error is mapped; any code other than the four listed keeps the
            // generic text, which also serves as the dialog title.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED: message = "The certificate authority is not trusted."; break;
                case SslError.SSL_EXPIRED:   message = "The certificate has expired."; break;
                case SslError.SSL_IDMISMATCH: message = "The certificate Hostname mismatch."; break;
                case SslError.SSL_NOTYETVALID: message = "The certificate is not yet valid."; break;
            }
            builder.setTitle("SSL 憑證錯誤");
            builder.setMessage(message);
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }

    }

    public class EcWebChromeClient extends WebChromeClient {

        // Called when the page asks to open a new window.
        @Override
        public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // The fresh WebView goes back through the transport carried in resultMsg, and
            // sendToTarget delivers it; returning true tells the WebView that a window was
            // supplied.
            WebView other = new WebView(view.getContext());
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(other);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // URLUtil.isNetworkUrl is true for http and https addresses, so a title that is itself
            // such an address leaves the toolbar text unchanged, as does a null title.
            if (title != null && !URLUtil.isNetworkUrl(title)) {
                toolbar_title.setText(title);
            }
        }
    }
}
