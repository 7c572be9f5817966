/*
 * Shows the server's help page, built from the app domain, in a WebView. The page-load progress
 * drives the window title and progress indicator; onResponse ignores request results.
 */
package com.weldania.chesstime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.callback.ApiRequest;
import app.callback.ResultListener;
import app.core.AppUtils;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

/**
 * Help Activity.
 */
public class HelpActivity extends BaseActivity implements ResultListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("https://auth." + AppUtils.getDomain() + "/help");
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle(getString(R.string.loading));
				// The WebView reports progress from 0 to 100, while the window progress scale runs
				// to 10000, so 50 percent becomes 5000.
				activity.setProgress(progress * 100);
				// The title reads as loading until progress reaches 100, when the app title
				// replaces it.
				if (progress == 100) {
					activity.setTitle(getString(R.string.chess_title));
				}
			}
		});
	}

	@Override
	public void onResponse(ServerResponse result, ApiRequest request) {
	}

}
