/*
 * Shows a fixed credits layout under its own title from getAppTitle; it loads nothing and keeps no
 * state.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;

import com.weldania.reversi.core.R;

/**
 * Credits for the piece and tile sets that other authors made, opened from the board setup
 * screen.
 */
public class AboutFossActivity extends BaseActivity {

	@Override
	public String getAppTitle() {
		return getString(R.string.about_foss_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_foss);
	}
}
