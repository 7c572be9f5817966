/*
 * Shows the iphone layout, and sendInvote, which takes a View as an XML click handler would,
 * starts an email invitation through AppUtils.inviteByEmail.
 */
package com.weldania.chesstime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.core.AppUtils;
import com.weldania.reversi.core.R;

public class IPhoneActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iphone);
	}
	
	public void sendInvote(View v) {
		AppUtils.inviteByEmail(this);
	}
	
}
