/*
 * Opens a full-screen WebView on the address passed as the "apkurl" extra; the plain WebViewClient
 * keeps link taps inside this WebView instead of handing them to another app.
 */
package com.zalneren.freebook.custormview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the extra "apkurl".
 */
public class WebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("apkurl"));
	}
}
