/*
 * Fills the screen with a WebView created in code and loads the URL from the URL_KEY extra. The
 * TITLE_KEY extra becomes the screen title when present.
 */
package com.sollavo.v2.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a web page in a WebView.
 */
public class WebActivity extends PlayerBaseActivity {
    private static final String URL_KEY = "com.sollavo.activities.web.URL";
    private static final String TITLE_KEY = "com.sollavo.activities.web.TITLE";

    public static Intent getWebActivityIntent(Context context, String url, String title, boolean clearTop, boolean newTask, boolean finishCurrent) {
        // Packs the URL and title under the private keys that onCreate reads back.
        return new Intent(context, WebActivity.class).putExtra(URL_KEY, url).putExtra(TITLE_KEY, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Without a title extra the activity keeps its default title.
        if (getIntent().getStringExtra(TITLE_KEY) != null) {
            setTitle(getIntent().getStringExtra(TITLE_KEY));
        }
        webView.loadUrl(getIntent().getStringExtra(URL_KEY));
    }
}
