/*
 * Asks for an email address and sends a ForgotUsernameRequest with this activity as listener. The
 * screen closes only when the server reports success.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import app.core.AppUtils;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import app.callback.ApiRequest;
import app.callback.ForgotUsernameRequest;
import app.callback.RequestTask;
import app.callback.ResultListener;

public class ForgotUsernameActivity extends BaseActivity implements ResultListener {
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotusername); 
 	}

	/**
	 * An empty email shows the instruction alert and sends nothing.
	 */
	public void sendUserName(View v) {
		AppUtils.hideKeyboard(this, v);
		String email = getFieldText(R.id.email);
		if( email.length() == 0 ) {
			showAlertMessage(getString(R.string.email_instr));
			return;
		}
		
		ForgotUsernameRequest request = new ForgotUsernameRequest(email);
		RequestTask task = new RequestTask(this, request, this);
		
		task.start();
	}
	
	/**
	 * A failed reply leaves the screen open so the email can be corrected and sent again.
	 */
	@Override
	public void onResponse(ServerResponse response, ApiRequest request) {
		if( response.isOk() ) {
			try {
				Bundle info = new Bundle();
			} catch(Exception ignored) {}
			finish();
		}
	}
	
}
