/*
 * Loads the URL extra into the layout's WebView with JavaScript turned on. The plain WebViewClient
 * keeps link navigation inside this view instead of handing it to another app.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdafen.tm.cpe.R;

/**
 * Shows the page of the extra "URL" when the box has no browser; links open in the same view.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_load);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
