/*
 * Shows one web page inside the app, with a toolbar and a load progress bar. onCreate sets up the
 * toolbar, then the WebView, then loads the URL from the launching intent. That order matters
 * because loadUrlFromIntent uses both the webView and toolbar fields set by the first two steps.
 * Links tapped in the page stay in the same WebView, except mailto links, which go to an email
 * chooser. The back key steps through page history before leaving, and the WebView is torn down in
 * onDestroy.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import android.support.v7.widget.Toolbar;

import com.jalvavo.speedtest.netmaster.R;

import java.util.regex.Pattern;

public class InnerBrowserActivity extends BaseAppCompatActivity{

    private Toolbar toolbar = null;
    private WebView webView = null;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_browser);
        
        initToolbar();
        initWebView();
        loadUrlFromIntent();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.inner_browser_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initWebView() {
        progressBar = (ProgressBar)findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.inner_browser_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setScrollbarFadingEnabled(true);
        // Returning true for every URL means no link is handed to an outside app by the WebView
        // itself. Ordinary links are reloaded in this view, and a mailto address is sent as
        // ACTION_SENDTO through a chooser.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(Intent.createChooser(intent, ""));
                } else{
                    view.loadUrl(url);
                }

                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient()  {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden once a load reaches 100 and is not made visible again here, so
                // later page loads in the same activity show no bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    private final String homeUrl = "https://www.google.com";
    private final String urlRegex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
    private Pattern urlPattern = Pattern.compile(urlRegex);
    /**
     * Nothing is loaded when the intent has no extras. Otherwise privacy_url must fully match
     * urlPattern, which accepts http, https, ftp or file URLs. A value with no scheme, such as a
     * bare host name, fails the match and the fixed home URL is loaded instead. A non-empty title
     * extra replaces the toolbar title.
     */
    private void loadUrlFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("privacy_url");
            if (TextUtils.isEmpty(url) || (!urlPattern.matcher(url).matches())){
                url = homeUrl;
            }

            webView.loadUrl(url);

            String title = extras.getString("title");;
            if (!TextUtils.isEmpty(title)) {
                toolbar.setTitle(title);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through pages visited in this WebView; only when there is no history
        // does the key reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
