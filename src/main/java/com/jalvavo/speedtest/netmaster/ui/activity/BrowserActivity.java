/*
 * Shows pages in a WebView, whose target comes through the static currentUrl set by newIntent
 * rather than through the intent. onResume loads currentUrl whenever it differs from the static
 * initialUrl, and navigate records each loaded address in initialUrl so a later resume does not
 * reload it. A search overlay lets the user type new text, which navigate turns into a search URL
 * or an http address. Back closes the overlay first, then walks the WebView history. Destroying
 * the activity clears cache, history and form data.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.KeyboardUtils;
import com.jalvavo.speedtest.netmaster.utils.StatusBarUtils;
import com.jalvavo.speedtest.netmaster.utils.UrlUtils;

public class BrowserActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * Static, so the value outlives each instance, and newIntent must run before the activity
     * starts to pass a new address.
     */
    private static String currentUrl = "";
    private static String initialUrl = "old_url";
    private TextView searchCancel;
    private TextView searchContent;
    private ImageView searchClear;
    private EditText searchEdit;
    private LinearLayout searchPage;
    private RelativeLayout searchLayout;

    /**
     * Sets currentUrl as a side effect; the returned intent carries no URL.
     */
    public static Intent newIntent(Context context, String url){
        Intent intent = new Intent(context, BrowserActivity.class);
        currentUrl = url;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = (WebView) findViewById(R.id.screen_lock_browser);
        searchContent = (TextView) findViewById(R.id.screenlock_browser_search_content);
        searchPage = (LinearLayout) findViewById(R.id.screenlock_browser_search_page);
        searchLayout = (RelativeLayout) findViewById(R.id.screenlock_search_layout);
        searchEdit = (EditText)findViewById(R.id.screenlock_browser_search_edit);
        searchPage.setOnClickListener(this);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
                    // Blank input is ignored. The listener returns false, so the EditText still
                    // handles the key itself.
                    String url = searchEdit.getText().toString().trim();
                    if(url != null && url.length() != 0){
                        hideSearch();
                        // currentUrl is set here and initialUrl inside navigate, so the two stay
                        // equal and the next onResume does not load the page again.
                        currentUrl = url;
                        BrowserActivity.this.navigate(url);
                    }
                }
                return false;
            }
        });
        searchClear = (ImageView)findViewById(R.id.screenlock_search_clear);
        searchClear.setOnClickListener(this);
        searchCancel = (TextView) findViewById(R.id.screenlock_search_cancel);
        searchCancel.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        setupWebView();
        // A new WebView starts blank, so nothing has been navigated to in this instance yet.
        initialUrl = null;

        StatusBarUtils.setColor(this, Color.BLACK);
    }

    private void  setupWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置support zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认的文本编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // This second call overrides the LOAD_CACHE_ELSE_NETWORK set above, so pages load without
        // the cache.
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );



        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the activity instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Example: after newIntent(context, "example.com"), onCreate sets initialUrl to null, so
        // the comparison fails and the page loads. navigate then sets initialUrl to "example.com",
        // and later resumes skip the load.
        if(!currentUrl.equals(initialUrl)){
            navigate(currentUrl);
        }

        KeyboardUtils.hideKeyboard(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebCache();
    }



    /**
     * The search bar shows the raw text, set before any conversion. Text that UrlUtils treats as a
     * search query becomes a search URL unless that conversion returns null.
     */
    private void navigate(String url){
        searchContent.setText(url);
        initialUrl = url;
        if (UrlUtils.isSearchText(url)) {
            String parsedUrl = UrlUtils.toSearchUrl(this,url);
            if (parsedUrl != null) {
                url = parsedUrl;
            }
        }

        if(!url.startsWith("http:") && !url.startsWith("https:")){
            loadPage("http://"+url);
        }else{
            loadPage(url);
        }
    }

    /**
     * 加载页面
     */
    private void loadPage(String url){
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the search overlay, then goes back in the page history, and only then
        // falls through to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK   && searchPage.getVisibility() == View.VISIBLE) {
            hideSearch();
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清除网页缓存
     */
    private void clearWebCache(){
        // Passing true also removes the cache files on disk, not only those in memory.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.screenlock_browser_search_page:
                hideSearch();
                break;
            case R.id.screenlock_search_cancel:
                hideSearch();
                break;
            case R.id.screenlock_search_clear:
                if (searchEdit != null) {
                    searchEdit.setText("");
                }
                break;
            case R.id.screenlock_search_layout:
                showSearch();
                break;
        }
    }

    private void showSearch(){
        // Old text is cleared each time the overlay opens.
        searchEdit.setText("");
        searchPage.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(searchEdit);
    }

    private void hideSearch(){
        searchPage.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(this);
    }
}
