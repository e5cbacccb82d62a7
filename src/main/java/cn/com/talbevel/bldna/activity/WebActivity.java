/*
 * A title-bar screen with one WebView. Both the heading and the content come from the starting
 * Intent, and nothing is loaded afterwards, so the page stays fixed for the life of the screen.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.talbevel.bldna.R;

/**
 * Shows the web page given as "INTENT_URL" under the title "INTENT_NAME". A null URL (the product
 * detail has not answered yet) leaves the page empty.
 */
public class WebActivity extends TitleActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitleText(getIntent().getStringExtra("INTENT_NAME"));
        setLeftBack();

        // The view is looked up after setContentView, because before that call the layout holding
        // it does not exist.
        mWebView = (WebView) findViewById(R.id.web_webview);
        // Links open in this view, not in the browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("INTENT_URL");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}
