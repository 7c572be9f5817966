/*
 * Shows a fixed text layout under its own title from getAppTitle; it loads nothing and keeps no
 * state.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;

import com.weldania.reversi.core.R;

/**
 * Terms of use: shows the disclaimer text under the toolbar. Opened by BaseActivity.disclaimer.
 */
public class DisclaimerActivity extends BaseActivity {

	@Override
	public String getAppTitle() {
		return getString(R.string.disclaimer_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_screen);
	}
}
