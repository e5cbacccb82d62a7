/*
 * The help screen. A WebView with JavaScript enabled loads the cloud help URL and copies each
 * page's title into the title bar. The back key steps back through the visited pages before it
 * closes the screen.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.http.data.BLApiUrls;

/**
 * Shows the cloud's help page. The title is the page's own title.
 */
public class HelpActivity extends TitleActivity {

    private WebView helpWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setLeftBack();

        helpWebView = (WebView) findViewById(R.id.help_webview);
        // JavaScript is enabled before the first load so the help page's scripts run.
        helpWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen.
        helpWebView.setWebViewClient(new WebViewClient());
        helpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs each time a page reports its title, so the title bar follows navigation
                // inside the help pages.
                setTitleText(title);
            }
        });
        helpWebView.loadUrl(BLApiUrls.cloudUrl(BLApiUrls.Family.APP_HELP_URL()));
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first, and the screen closes only when there is no page
        // left to return to.
        if (helpWebView.canGoBack()) {
            helpWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
