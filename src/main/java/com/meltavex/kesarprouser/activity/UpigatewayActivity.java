package com.meltavex.kesarprouser.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opens the payment gateway's page, the extra "qr_link", in a WebView.
 */
public class UpigatewayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("qr_link"));
    }
}
