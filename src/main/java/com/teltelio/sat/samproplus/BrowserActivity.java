/*
 * Shows the link passed in the "link" extra in a WebView with JavaScript enabled and file and
 * content access disabled. It loads the link only when the scheme is http or https.
 */
package com.teltelio.sat.samproplus;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class BrowserActivity extends AppCompatActivity {
    public WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        String link_value = getIntent().getStringExtra("link");
        // Any other link, or a missing one, leaves the WebView empty.
        if (isWebUrl(link_value)) {
            webView.loadUrl(link_value);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // A string with no scheme parses to a null scheme, which matches neither comparison, so it
        // returns false; file: and javascript: links also return false.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
